import javax.microedition.rms.RecordStore;

/**
 * Stores settings in the first record of the "PickNShoot" store and a saved game in the first
 * record of "Grid"; both use record id 1.
 */
public final class SaveManager
{
	private GameCanvas canvas;
	
	
	public SaveManager(GameCanvas gamecanvas)
	{
		canvas = gamecanvas;
		RecordStore recordstore = null;
		try
		{
			// Creates the store on first run and writes defaults: level 0 and all three flags on.
			recordstore = RecordStore.openRecordStore("PickNShoot", true);
			if(recordstore.getNumRecords() < 1)
			{
				byte abyte0[] = new byte[15];
				abyte0[0] = 0;//current level
				abyte0[1] = 1;
				abyte0[2] = 1;
				abyte0[3] = 1;
				
				GameCanvas.fastMode = true;
				GameCanvas.musicOn =  true;
				GameCanvas.idleWait = true;
				recordstore.addRecord(abyte0, 0, abyte0.length);
			}
		}
		// Any exception is ignored; the store is closed whether or not a record was added.
		catch(Exception exception1) {return;}
		finally
		{
			if(recordstore != null) try { recordstore.closeRecordStore(); } catch(Exception exception1) { }
		}
	}

	public final boolean saveData()
	{
		RecordStore recordstore = null;
		boolean flag = false;
		try
		{
			recordstore = RecordStore.openRecordStore("PickNShoot", true);
			byte abyte0[] = new byte[15];
			// The level is kept in one signed byte, so values above 127 come back negative.
			abyte0[0] = (byte) canvas.level;
			if(GameCanvas.fastMode)
				abyte0[1] = 1;
			else
				abyte0[1] = 0;
			if(GameCanvas.musicOn)
				abyte0[2] = 1;
			else
				abyte0[2] = 0;
			if(GameCanvas.idleWait)
				abyte0[3] = 1;
			else
				abyte0[3] = 0;
			
			// Overwrites record 1 and never adds it, so the constructor must have created the
			// record first or this throws and false is returned.
			recordstore.setRecord(1, abyte0, 0, abyte0.length);
			
			flag = true;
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
				
				catch(Exception exception1)
				{
					System.out.println((new StringBuffer()).append("storeData:").append(exception1).toString());
				}
		}
		
		return flag;
	}
	
	
	public final boolean loadData()
	{
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("PickNShoot", true);
			byte abyte0[] = new byte[15];
			// With no record yet, the static flags keep their current values.
			if(recordstore.getNumRecords() < 1)
			{
				recordstore.closeRecordStore();
			}
			
			else
			{
				recordstore.getRecord(1, abyte0, 0);
				canvas.level = abyte0[0];
				if(abyte0[1] == 1)
					GameCanvas.fastMode = true;
				else
					GameCanvas.fastMode = false;
				if(abyte0[2] == 1)
					GameCanvas.musicOn = true;
				else
					GameCanvas.musicOn = false;
				if(abyte0[3] == 1)
					GameCanvas.idleWait = true;
				else
					GameCanvas.idleWait = false;
				
			
				recordstore.closeRecordStore();
			}
		}
		
		catch(Exception exception) { }
		
		// The result depends only on whether the grid size is set, not on whether the record was
		// read.
		if(GameCanvas.columns != 0 && GameCanvas.rows != 0)
		{
			return true;
		}
		
		return false;
	}

	
	
	public final boolean saveGrid(int columns, int rows, byte[][] grid)
	{
		RecordStore recordstore = null;
		boolean flag = false;
		try
		{
			recordstore = RecordStore.openRecordStore("Grid", true);
			// Leaves more than enough room: the grid takes columns * rows bytes and the fields
			// after it take 14 bytes, well under the columns + rows + 11 extra bytes.
			byte abyte0[] = new byte[(columns + 1)* (rows + 1) +10];
			int d = 0;
			// Cells are written column by column, and loadGrid reads them in the same order, so
			// saving and loading must use the same columns and rows.
			for(int y = 0; y < columns; y++)
			{
				for(int z = 0; z < rows; z++)
				{
					abyte0[d] = grid[y][z];
					d++;
				}
			}

			// Score stored as seven decimal digits, least significant first
			int num1 = canvas.score;
			abyte0[d] = (byte)(num1 % 10);
			d++;
			num1 = (num1 - num1 % 10) / 10;
			abyte0[d] = (byte)(num1 % 10);
			d++;
		    num1 = (num1 - num1 % 10) / 10;
			abyte0[d] = (byte)(num1 % 10);
			d++;
		    num1 = (num1 - num1 % 10) / 10;
			abyte0[d] = (byte)(num1 % 10);
			d++;
		    num1 = (num1 - num1 % 10) / 10;
			abyte0[d] = (byte)(num1 % 10);
			d++;
		    num1 = (num1 - num1 % 10) / 10;
			abyte0[d] = (byte)(num1 % 10);
			d++;
		    num1 = (num1 - num1 % 10) / 10;
			// Only the last seven digits are kept, so a score of 10000000 or more is cut to score
			// mod 10^7; for example, 12345678 is saved as 2345678.
			abyte0[d] = (byte)(num1 % 10);
			d++;
			abyte0[d] = (byte)canvas.level;
			d++;
		    abyte0[d] = (byte)canvas.pendingLeftRows;
			d++;
		    abyte0[d] = (byte)canvas.pendingRightRows;
			d++;
		    // A cannon that is not a Point3D makes this cast throw, so nothing is saved and false
		    // is returned.
		    abyte0[d] = (byte)((Point3D) canvas.cannon).posZ;
			d++;
			abyte0[d] = (byte)canvas.combo;
			d++;
		    abyte0[d] = (byte)canvas.cannonSide;
			d++;
		    abyte0[d] = (byte)canvas.pendingLeftRows;
			d++;
		    abyte0[d] = (byte)canvas.pendingRightRows;
			
			if(recordstore.getNumRecords() < 1)
			{
				recordstore.addRecord(abyte0, 0, abyte0.length);
				flag = true;
			}
			
			else
			{
				recordstore.setRecord(1, abyte0, 0, abyte0.length);
				flag = true;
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
		return flag;
	}

	
	public final boolean loadGrid(byte abyte0[][])
	{
		int num = 0;
		RecordStore recordstore = null;
		boolean flag = false;
		try
		{
			recordstore = RecordStore.openRecordStore("Grid", true);
		
			// The size comes from the current GameCanvas grid, so a record saved under a larger
			// grid overflows this buffer and getRecord throws.
			byte abyte2[] = new byte[(GameCanvas.columns + 1)* (GameCanvas.rows + 1) +10];
			int d = 0;
			if(recordstore.getNumRecords() < 1)
			{
				return flag;
			}
			
			recordstore.getRecord(1, abyte2, 0);
		
			for(int y = 0; y < GameCanvas.columns; y++)
			{
				for(int z = 0; z < GameCanvas.rows; z++)
				{
					abyte0[y][z] = abyte2[d];
					d++;
				}
			}

		    // Rebuilds the score from its seven digits; digits 3,2,1,0,0,0,0 give 123.
		    num = 0 + abyte2[d];
		    d++;
		    num += 10 * abyte2[d];
		    d++;
		    num += 100 * abyte2[d];
		    d++;
		    num += 1000 * abyte2[d];
		    d++;
		    num += 10000 * abyte2[d];
		    d++;
		    num += 100000 * abyte2[d];
		    d++;
		    num += 1000000 * abyte2[d];
		    d++;
		    canvas.score = num;
			
		    canvas.level = abyte2[d];
		    d++;
		    
		    canvas.pendingLeftRows = abyte2[d] ;
		    d++;
		    
		    canvas.pendingRightRows = abyte2[d] ;
		    d++;
  
		    
		    // When cannon is null, the posZ byte is skipped, so the fields after it still come
		    // from their own offsets.
		    if(canvas.cannon != null)
		    {
		       ((Point3D)canvas.cannon).posZ = abyte2[d];
		    }
		    d++;
		    
		    
		    canvas.combo = abyte2[d];
		    d++;
		    canvas.cannonSide = abyte2[d];
		    d++;
		    
		    canvas.pendingLeftRows = abyte2[d];
		    d++;
		    canvas.pendingRightRows = abyte2[d];	
			
		    
			flag = true;
		}
		
		catch(Exception exception) 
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
	          	catch(Exception exception1){	}
          	}
          }     
		return flag;
	}
}
