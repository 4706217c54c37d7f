/*
 * Widget base whose width comes from a spec string: a plain number fixes it, a percentage is taken
 * of the owner's width, and with no spec computeValue supplies it, cached in width.
 */
package unnamed;

public abstract class SizedValue extends Widget
{
    private String spec;
    private String name;
    protected String text;
    public int spacing;

    /**
     * cache the width value.
     */
    public final int getWidth()
    {
        // A width of zero or less is recomputed; e.g. spec "50" from "50%" with an owner 240 wide
        // gives 240*50/100 = 120.
        if (this.width <= 0)
        {
            if (this.spec == null)
            {
                this.width = this.computeValue();
            }
            else
            {// percentage
                this.width = this.getOwner().getWidth() * Integer.parseInt(this.spec) / 100;
            }
        }

        return this.width;
    }

    /**
     * compute the size value of this widget.
     */
    public abstract int computeValue();

    public final void setSpec(String s)
    {
        if (null != s)
        {
            // The trailing % is dropped and the width left for getWidth to derive; a plain number
            // is parsed at once and throws NumberFormatException if it is not numeric.
            if (s.endsWith("%"))
            {
                this.spec = s.substring(0, s.length() - 1);
            }
            else
            {
                this.spec = s;
                this.width = Integer.parseInt(s);
            }
        }
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public String getText()
    {
        return this.text;
    }

    public final void setText(String text)
    {
        this.text = text;
    }

    public int getSpacing()
    {
        if (this.spacing < 0)
        {
            this.spacing = 0;
        }

        return this.spacing;
    }

    public final void setSpacing(int spacing)
    {
        if (spacing >= 0)
        {
            this.spacing = spacing;
        }
    }
}
