package unnamed;

public abstract class SizedItem extends Widget {

  private String widthPercent;

  public int priority;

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
public final int getItemWidth() {
  if(cachedWidth > 0) {
    return cachedWidth;
  }

  if(this.widthPercent == null) {
    cachedWidth = computeDefaultWidth();

  } else {
    cachedWidth = (getParent().getItemWidth() * Integer.parseInt(widthPercent)) / 100;
  }
  return cachedWidth;
}


public final void setWidthPercent(final String s) {
  // a plain number is taken as the width in pixels, "N%" as a percentage of the parent width
  if(null != s) {
    if(s.endsWith("%")) {
      widthPercent = s.substring(0, s.length()-1);

    } else {
      widthPercent = s;
      cachedWidth = Integer.parseInt(s);
    }
  }
}


public final String getHint() {
  return hint;
}


public final void setHint(final String s) {
  hint = s;
}


public String getLabel() {
  return label;
}


public final void setLabel(final String s) {
  label = s;
}


public int getPriority() {
  // must prevent having a negative priority
  if(priority < 0) {
    priority = 0;
  }
  return priority;
}


public final void setPriority(final int i) {
  // negative values are ignored
  if(i >= 0) {
    priority = i;
  }
}

}
