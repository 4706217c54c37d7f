/*
 * Lets an item report the address it points to and its tag name.
 */
package unnamed;

public abstract interface Linkable
{
  public abstract String getHref();

  public abstract String getTagName();
}
