/*
 * Base for widgets with a label, a list index and a width that is either a fixed number or a
 * percentage of the parent's width, worked out lazily and cached in the inherited width field.
 */
package unnamed;

public abstract class LabeledWidget extends Widget {
	private String widthPercent;
    private String widthExpr;
    protected String label;
    public int index;

    public LabeledWidget()
    {
    }

    ///Get Widget Width
    public final int getWidth()
    {
    	
        // A positive width is cached; a width of 0 or less is worked out again on every call.
        if(width > 0)
            return width;
        if(widthPercent == null)
            width = computeWidth();
        else
            width = (getParent().getWidth() * Integer.parseInt(widthPercent)) / 100;
        return width;
    }

    ///Compute the Widget Width
    public abstract int computeWidth();

    ///Initialize the Widget Width
    public final void setWidthString(String value)
    {
        if(null != value)
            if(value.endsWith("%"))
            {
            	
                widthPercent = value.substring(0, value.length() - 1);
            } else
            {
                widthPercent = value;
                // A plain number such as "80" sets the width at once, so getWidth returns it
                // without reading the parent.
                width = Integer.parseInt(widthPercent);
            }
    }
 
    public final String getWidthExpr()
    {
        return widthExpr;
    }

    public final void setWidthExpr(String string)
    {
        widthExpr = string;
    }

    public String getLabel()
    {
        return label;
    }

    public final void setLabel(String string)
    {
        label = string;
    }

    public int getIndex()
    {
        // Negative indexes read as 0; setIndex ignores negative values.
        if(index < 0)
            index = 0;
        return index;
    }

    public final void setIndex(int i)
    {
        if(i >= 0)
            index = i;
    }
}
