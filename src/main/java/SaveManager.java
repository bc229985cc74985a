/*
 * Persists game state in two record stores, each holding one record with id 1. The "PickNShoot"
 * store keeps a 15-byte settings record, with the level in byte 0 and the fastMode, musicOn and
 * fastAnimation flags as 1 or 0 in bytes 1 to 3. The "Grid" store keeps the board column by
 * column, followed by the score digits and play state. Both stores are read and written through
 * GameCanvas statics and the canvas given to the constructor, so a load must use the same board
 * size as the save.
 */
import javax.microedition.rms.RecordStore;

public final class SaveManager
{
	private GameCanvas canvas;
	
	
	/**
	 * Seeds the settings record when the store is empty, which saveData needs because setRecord
	 * only replaces record 1 and cannot create it. When a record already exists, the GameCanvas
	 * flags are left as they are.
	 */
	public SaveManager(GameCanvas gamecanvas)
	{
		canvas = gamecanvas;
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("PickNShoot", true);
			if(recordstore.getNumRecords() < 1)
			{
				byte record[] = new byte[15];
				record[0] = 0;//current level
				record[1] = 1;
				record[2] = 1;
				record[3] = 1;
				
				GameCanvas.fastMode = true;
				GameCanvas.musicOn =  true;
				GameCanvas.fastAnimation = true;
				recordstore.addRecord(record, 0, record.length);
			}
		}
		// Any exception is ignored; the store is closed whether or not a record was added.
		catch(Exception e) {return;}
		finally
		{
			if(recordstore != null) try { recordstore.closeRecordStore(); } catch(Exception e) { }
		}
	}

	public final boolean saveData()
	{
		RecordStore recordstore = null;
		boolean saved = false;
		try
		{
			recordstore = RecordStore.openRecordStore("PickNShoot", true);
			byte record[] = new byte[15];
			// The cast keeps only the low eight bits, so a level above 127 reads back as negative.
			record[0] = (byte) canvas.level;
			if(GameCanvas.fastMode)
				record[1] = 1;
			else
				record[1] = 0;
			if(GameCanvas.musicOn)
				record[2] = 1;
			else
				record[2] = 0;
			if(GameCanvas.fastAnimation)
				record[3] = 1;
			else
				record[3] = 0;
			
			// If record 1 was never added, this throws and saved stays false.
			recordstore.setRecord(1, record, 0, record.length);
			
			saved = true;
		}
		
		catch(Exception e)
		{
			System.out.println((new StringBuffer()).append("StoreData:").append(e).toString());
		}
		
		finally
		{
			if(recordstore != null)
				try
				{
					recordstore.closeRecordStore();
				}
				
				catch(Exception e)
				{
					System.out.println((new StringBuffer()).append("storeData:").append(e).toString());
				}
		}
		
		return saved;
	}
	
	
	public final boolean loadData()
	{
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("PickNShoot", true);
			byte record[] = new byte[15];
			if(recordstore.getNumRecords() < 1)
			{
				recordstore.closeRecordStore();
			}
			
			else
			{
				// A flag byte other than 1 reads as false.
				recordstore.getRecord(1, record, 0);
				canvas.level = record[0];
				if(record[1] == 1)
					GameCanvas.fastMode = true;
				else
					GameCanvas.fastMode = false;
				if(record[2] == 1)
					GameCanvas.musicOn = true;
				else
					GameCanvas.musicOn = false;
				if(record[3] == 1)
					GameCanvas.fastAnimation = true;
				else
					GameCanvas.fastAnimation = false;
				
			
				recordstore.closeRecordStore();
			}
		}
		
		catch(Exception exception) { }
		
		// The result depends only on the board dimensions being nonzero, not on whether a record
		// was found or read.
		if(GameCanvas.columns != 0 && GameCanvas.rows != 0)
		{
			return true;
		}
		
		return false;
	}

	
	
	public final boolean saveGrid(int columns, int rows, byte[][] grid)
	{
		RecordStore recordstore = null;
		boolean saved = false;
		try
		{
			recordstore = RecordStore.openRecordStore("Grid", true);
			// The buffer holds columns*rows grid bytes plus 15 trailing bytes. For 8 columns and
			// 12 rows it is 127 bytes with 111 used, and the unused zero tail is stored as well.
			// It has fewer than 15 trailing slots only when columns plus rows is under 4.
			byte record[] = new byte[(columns + 1)* (rows + 1) +10];
			int d = 0;
			for(int col = 0; col < columns; col++)
			{
				for(int row = 0; row < rows; row++)
				{
					record[d] = grid[col][row];
					d++;
				}
			}

			// Score stored as seven decimal digits, least significant first
			int rest = canvas.score;
			// A score of 1234567 is stored as the bytes 7, 6, 5, 4, 3, 2, 1, and any digits above
			// the seventh are dropped.
			record[d] = (byte)(rest % 10);
			d++;
			rest = (rest - rest % 10) / 10;
			record[d] = (byte)(rest % 10);
			d++;
		    rest = (rest - rest % 10) / 10;
			record[d] = (byte)(rest % 10);
			d++;
		    rest = (rest - rest % 10) / 10;
			record[d] = (byte)(rest % 10);
			d++;
		    rest = (rest - rest % 10) / 10;
			record[d] = (byte)(rest % 10);
			d++;
		    rest = (rest - rest % 10) / 10;
			record[d] = (byte)(rest % 10);
			d++;
		    rest = (rest - rest % 10) / 10;
			record[d] = (byte)(rest % 10);
			d++;
			record[d] = (byte)canvas.level;
			d++;
		    record[d] = (byte)canvas.pendingLeftRows;
			d++;
		    record[d] = (byte)canvas.pendingRightRows;
			d++;
		    // A null cannon throws here, so nothing is stored and the method returns false.
		    record[d] = (byte)canvas.cannon.posZ;
			d++;
			record[d] = (byte)canvas.combo;
			d++;
		    record[d] = (byte)canvas.cannonSide;
			d++;
		    // The pending row counts are written a second time, and loadGrid reads both copies,
		    // keeping the later one.
		    record[d] = (byte)canvas.pendingLeftRows;
			d++;
		    record[d] = (byte)canvas.pendingRightRows;
			
			// The first save adds record 1, and later saves overwrite it.
			if(recordstore.getNumRecords() < 1)
			{
				recordstore.addRecord(record, 0, record.length);
				saved = true;
			}
			
			else
			{
				recordstore.setRecord(1, record, 0, record.length);
				saved = true;
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(recordstore != null)
				try
				{
					recordstore.closeRecordStore();
				}
				catch(Exception e)
				{
				}
		}
		return saved;
	}

	
	public final boolean loadGrid(byte grid[][])
	{
		int score = 0;
		RecordStore recordstore = null;
		boolean loaded = false;
		try
		{
			recordstore = RecordStore.openRecordStore("Grid", true);
		
			// The buffer size and the loops use the current GameCanvas dimensions. If these differ
			// from the saved ones, getRecord throws on a record too large for the buffer, or the
			// fields are read from shifted offsets.
			byte record[] = new byte[(GameCanvas.columns + 1)* (GameCanvas.rows + 1) +10];
			int d = 0;
			if(recordstore.getNumRecords() < 1)
			{
				// The finally block still closes the store on this early return.
				return loaded;
			}
			
			recordstore.getRecord(1, record, 0);
		
			for(int col = 0; col < GameCanvas.columns; col++)
			{
				for(int row = 0; row < GameCanvas.rows; row++)
				{
					grid[col][row] = record[d];
					d++;
				}
			}

		    // Rebuilds the score from the seven digits saved least significant first, so the bytes
		    // 7, 6, 5, 4, 3, 2, 1 give 1234567.
		    score = record[d];
		    d++;
		    score += 10 * record[d];
		    d++;
		    score += 100 * record[d];
		    d++;
		    score += 1000 * record[d];
		    d++;
		    score += 10000 * record[d];
		    d++;
		    score += 100000 * record[d];
		    d++;
		    score += 1000000 * record[d];
		    d++;
		    canvas.score = score;
			
		    canvas.level = record[d];
		    d++;
		    
		    canvas.pendingLeftRows = record[d] ;
		    d++;
		    
		    canvas.pendingRightRows = record[d] ;
		    d++;
  
		    
		    // When cannon is null, the posZ byte is skipped, so the fields after it still come
		    // from their own offsets.
		    if(canvas.cannon != null)
		    {
		       canvas.cannon.posZ = record[d];
		    }
		    d++;
		    
		    
		    canvas.combo = record[d];
		    d++;
		    canvas.cannonSide = record[d];
		    d++;
		    
		    canvas.pendingLeftRows = record[d];
		    d++;
		    canvas.pendingRightRows = record[d];	
			
		    
			loaded = true;
		}
		
		catch(Exception e) 
		{
	              
		}
          finally
          {
          	if(recordstore != null)
          	{
	          	try
	          	{
	          		recordstore.closeRecordStore();
	          	}
	          	catch(Exception e){	}
          	}
          }     
		return loaded;
	}
}
