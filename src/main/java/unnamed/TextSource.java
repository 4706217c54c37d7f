/*
 * Declares a source of a title and a subtitle string for display.
 */
package unnamed;

public interface TextSource
{
    String getType();
    
    String getUrl();
}
