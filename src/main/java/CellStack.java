// This is a very stripped down stack. Only what is needed is implemented here.
public final class CellStack {
  /**
   * The array is used as given, not copied.
   */
  public Object[] elements;
  public int count;        // The number of elements stored; it starts at the index of the last slot.
  public int position;     // The index at which the current top-of-the-stack is.

  public CellStack(Object[] elements) {
    this.elements = elements;
    this.count = elements.length - 1;
  }

  /**
   * Position starts at 0, so a fresh stack pops elements[0] first; after that, pop returns null.
   */
  public final Object pop() {
    // note this returns an object, so you must downcast the object!
    // if empty, simply returns null
    return position >= 0 ? elements[position--] : null;
  }
}
