package unnamed;

/**
 * Component with a label and a description.
 */
public interface Labeled {
	/**
	 * ScrollList's pointer handling descends through containers to an active component of this
	 * type.
	 */
	String getLabel( );
	
	String getDescription( );
}
