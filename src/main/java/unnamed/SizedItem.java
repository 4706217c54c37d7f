package unnamed;

public abstract class SizedItem extends Widget {

  private String widthPercent;

  public int margin;

  private String hint;
/**
* item label
*/
protected String label;



/**
 * Default width for this item
 * @return - item width in pixels
 */
public abstract int computeDefaultWidth();


/**
 *
 * Width may be given as an actual number (pixels), or as a percentage of 'parent' width (e.g. '25%').
 * It defaults to each widget's default width, if not specified.
 *  
 */
public final int getWidth() {
  if(width > 0) {
    return width;
  }

  if(this.widthPercent == null) {
    width = computeDefaultWidth();

  } else {
    width = (getDisplay().getWidth() * Integer.parseInt(widthPercent)) / 100;
  }
  return width;
}


public final void setWidthSpec(final String s) {
  // a plain number is taken as the width in pixels, "N%" as a percentage of the parent width
  if(null != s) {
    if(s.endsWith("%")) {
      widthPercent = s.substring(0, s.length()-1);

    } else {
      widthPercent = s;
      width = Integer.parseInt(s);
    }
  }
}


public final String getHint() {
  return hint;
}


public final void setAlign(final String s) {
  hint = s;
}


public String getLabel() {
  return label;
}


public final void setStyle(final String s) {
  label = s;
}


public int getPriority() {
  // must prevent having a negative priority
  if(margin < 0) {
    margin = 0;
  }
  return margin;
}


public final void setMargin(final int i) {
  // negative values are ignored
  if(i >= 0) {
    margin = i;
  }
}

}
