/*
 * Declares ListSource as a subtype of ItemList adding no members.
 */
package unnamed;

public interface ListSource extends ItemList {

}
