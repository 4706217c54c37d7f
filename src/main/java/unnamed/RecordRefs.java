/*
 * Accessors for a record's position, length, count, label and enabled state, with setters for all
 * but the label and state.
 */
package unnamed;

public abstract interface RecordRefs
{
  public abstract int getPosition();

  public abstract void setPosition(int position);

  public abstract int getLength();

  public abstract void setLength(int length);

  public abstract String getLabel();

  public abstract int getCount();

  public abstract void setCount(int count);

  public abstract boolean isEnabled();
}
