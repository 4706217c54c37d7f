/*
 * Turns a UTF-8 XML byte array into a PageStack kept in the public book field, using one pull
 * reader whose event codes are 2 for start tag, 3 for end tag and 1 for end of document. parseBook
 * walks the top-level events and hands each known tag to a sub-parser. parseData copies values
 * into book attributes, and parseLine, parseMultiline and parseTable build containers that are
 * appended to book.elementList. The nested parsers share the same reader and each one loops until
 * the end tag of its own name, so control returns to the caller with the reader on that closing
 * tag. Failures are printed, sub-parsers return null, and book keeps whatever was built before the
 * error.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class BookParser {

    /**
     * Replaced on every parseBook call and read by callers afterwards; after a failed parse it
     * holds the partial result, not null.
     */
    public PageStack book = null;

    public final void parseBook(byte[] data) {
        // A new PageStack is made first, so any earlier result is discarded even if reading fails
        // at once.
        this.book = new PageStack();
        ByteArrayInputStream bais = null;
        try {
            XmlReader reader = new XmlReader();
            bais = new ByteArrayInputStream(data);
            reader.setInput(bais, "UTF-8");
            // The first event is examined before any advance, because the loop only calls next()
            // at its bottom.
            int event = reader.getEventType();
            while (true) {
                // 2: START_TAG
                if (event == 2) {
                    // Names are lowercased, so matching ignores case, and text or other events
                    // come back as "" and match no branch.
                    String tagName = readTagName(reader);
                    if (tagName.equals("data")) {
                        // <data>
                        parseData(reader);
                    } else if (tagName.equals("datapage")) {
                        // <datapage>
                    } else if (tagName.equals("cmd")) {
                        // <cmd>
						String text = null;
						try{
                         // The text is lowercased before it is stored; if getText throws, text
                         // stays null and null is stored under "cmd".
                         text = reader.getText().toLowerCase();
						}catch(Exception ex){
							ex.printStackTrace();
						}
                        this.book.setAttribute("cmd", text);
                    } else if (tagName.equals("page")) {
                        // <page>
                    } else if (tagName.equals("localactive")) {
                        // <localactive>
                        this.book.activeIndex = this.book.elementList.elements.size();
                    } else {
                        MenuContainer container = null;
                        // Unknown tags give null and are skipped. A sub-parser that fails also
                        // returns null, so that element is dropped silently.
                        if ((container = (tagName.equals("line") ? this.parseLine(reader) :
                                tagName.equals("multiline") ? this.parseMultiline(reader) :
                                tagName.equals("table") ? this.parseTable(reader) :
                                null)) != null) {
                            // <line>, <multiline>, <table>
                            if (null == this.book.elementList) {
                                // The list is created lazily when the first container arrives.
                                this.book.elementList = new ElementList();
                            }
                            this.book.elementList.addElement(container);
                        } else {
                            // 未知结点
                        }
                    }
                }
                // 1: END_DOCUMENT
                if ((event = reader.next()) == 1) {
                    break;
                }
            }

        } catch (Exception ex) {
            // Any exception ends parsing here, and containers added before it stay in book.
            ex.printStackTrace();
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Reads the attributes of the current line start tag, then gathers child elements until the
     * matching end tag.
     */
    private ExpandableItem parseLine(XmlReader reader) {
        try {
            ExpandableItem line = null;
            line = new ExpandableItem();
            // 行属性
            line.setStyle(reader.getAttributeValue(null, "style"));
            // toInt gives -1 when height is missing or not numeric.
            line.setHeight(toInt(reader.getAttributeValue(null, "height")));
            // 以下结点为行子元素，所以应以END_TAG为结束条件
            int event = reader.getEventType();
            String tagName = "line";
            while (true) {
                if (event == 2) {
                    tagName = readTagName(reader);
                    if (tagName.equals("p")) {
                        // <p>                            
                        ParagraphElement m = this.parseParagraph(reader);
                        // A paragraph with more than one line marks the whole line as
                        // multi-paragraph.
                        if (m.getLineCount() > 1) {
                            line.setMultiParagraph(true);

                        }
						// Only an exact match of this text turns on highlighting for the line.
						if ("书城阅读历史".equals(m.getText())) {
                            line.setHighlighted(true);
                        }
						line.addChild(m);
                    } else if (tagName.equals("a")) {
                        // <a>
                        line.addChild(this.parseLink(reader));
                    } else if (tagName.equals("i")) {
                        // <i>
                        line.addChild(this.parseImage(reader));
                    } else if (tagName.equals("button")) {
                        // <button>
                        line.addChild(this.parseButton(reader));
                    } else if (tagName.equals("active")) {
                        // <active>
                        line.addChild(this.parseActive(reader));
                    } else {
                        // 未知结点
                    }
                }
                // 3: END_TAG
                if ((event = reader.next()) == 3) {
                    // The name is refreshed only on end tags, and the break below needs both event
                    // 3 and "line", so child end tags such as the one closing p do not end the
                    // loop.
                    tagName = readTagName(reader);
                }
                if (event == 3 && tagName.equals("line")) {
                    break;
                }
            }
            return line;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the formatting attributes of the current p tag and then its text; any exception yields
     * null.
     */
    private ParagraphElement parseParagraph(XmlReader reader) {
        try {
            ParagraphElement p = new ParagraphElement();
            //格式属性
            p.setAlign(reader.getAttributeValue(null, "align"));
            p.setStyle(reader.getAttributeValue(null, "style"));
            p.setWidth(reader.getAttributeValue(null, "width"));
            // margin is -1 when the attribute is absent.
            p.margin = toInt(reader.getAttributeValue(null, "margin"));
            p.setSpan(toInt(reader.getAttributeValue(null, "span")));
			// 打印文本
            String text = reader.getText();
            p.setText(text);
            return p;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Like parseParagraph, but it also reads padding, url and a focus flag.
     */
    private TextItem2 parseLink(XmlReader reader) {
        try {
            TextItem2 a = new TextItem2();
			// 格式属性
            a.setAlign(reader.getAttributeValue(null, "align"));
            a.setStyle(reader.getAttributeValue(null, "style"));
            a.setWidth(reader.getAttributeValue(null, "width"));
            a.margin = toInt(reader.getAttributeValue(null, "margin"));
            a.setPadding(toInt(reader.getAttributeValue(null, "padding")));
            a.setUrl(reader.getAttributeValue(null, "url"));
            // Focus is set only when the attribute is exactly "true"; a missing value or "TRUE"
            // both give false.
            a.setFocus("true".equals(reader.getAttributeValue(null, "focus")));
			// 打印文本
            String text = reader.getText();
            a.setText(text);
            return a;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a button from the same attributes as a link, without padding.
     */
    private ButtonElement parseButton(XmlReader reader) {
        try {
            ButtonElement button = new ButtonElement();
			// 格式属性
            button.setAlign(reader.getAttributeValue(null, "align"));
            button.setStyle(reader.getAttributeValue(null, "style"));
            button.setWidth(reader.getAttributeValue(null, "width"));
            button.margin = toInt(reader.getAttributeValue(null, "margin"));
            button.setUrl(reader.getAttributeValue(null, "url"));
            button.setFocus("true".equals(reader.getAttributeValue(null, "focus")));
			// 打印文本
            String text = reader.getText();
            button.setText(text);
            return button;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * All attributes are read up front because the element type is chosen only after the text is
     * read.
     */
    private Widget parseActive(XmlReader reader) {
        try {
			// 格式属性
            String align = reader.getAttributeValue(null, "align");
            String style = reader.getAttributeValue(null, "style");
            String width = reader.getAttributeValue(null, "width");
            int margin = toInt(reader.getAttributeValue(null, "margin"));
            String url = reader.getAttributeValue(null, "url");
            String focus = reader.getAttributeValue(null, "focus");
            reader.getAttributeValue(null, "onclick");
            reader.getAttributeValue(null, "alt_url");
			// 打印文本
            String text = reader.getText();
            // style="search" gives a SearchElement; any other style, null included, gives a linked
            // ButtonElement, and the style value itself is not passed on.
            if ("search".equals(style)) {
                SearchElement input = new SearchElement();
                input.setAlign(align);
                input.setWidth(width);
                input.setMargin(margin);
                input.setUrl(url);
                input.setFocus("true".equals(focus));
                input.setText(text);
                return input;
            }
            ButtonElement button = new ButtonElement();
            button.setAlign(align);
            button.setWidth(width);
            button.setLinked(true);
            button.setMargin(margin);
            button.setUrl(url);
            button.setFocus("true".equals(focus));
            button.setText(text);
            button.setLinked(true);
            return button;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Width and height go through Integer.parseInt directly rather than toInt, so a non-numeric
     * value throws and the whole image comes back null.
     */
    private ImageBorderDecorator parseImage(XmlReader reader) {
        try {
            ImageBorderDecorator i = new ImageBorderDecorator();
			// 格式属性
            String width = reader.getAttributeValue(null, "width");
            if (null != width) {
                i.setWidth2(Integer.parseInt(width));
            }
            String height = reader.getAttributeValue(null, "height");
            if (null != height) {
                i.setHeight2(Integer.parseInt(height));
            }
            i.setAlign(reader.getAttributeValue(null, "align"));
            i.setStyle(reader.getAttributeValue(null, "style"));
            // The local attribute is kept as the label and later names the bundled resource.
            i.setLabel2(reader.getAttributeValue(null, "local"));
			reader.getAttributeValue(null, "url");
			i.margin = toInt(reader.getAttributeValue(null, "margin"));
			
			// 从 "/res/" 加载本地图片
			String resName = i.getLabel2();
			// A null or blank label leaves the image empty instead of loading "/res/".
			if(resName != null && resName.trim().length() != 0){
			
				// The resource path is the label with "/res/" in front, so local="a.png" loads
				// "/res/a.png".
				i.decorImage = ImageCache.loadCachedImage("/res/"+resName);
			}else{
				i.decorImage = null;
			}
            return i;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads url and focus from the current multiline tag, then gathers line children until the end
     * tag of multiline.
     */
    private MultilineElement parseMultiline(XmlReader reader) {
        try {
            MultilineElement m = new MultilineElement();
			// 格式属性
            m.setUrl(reader.getAttributeValue(null, "url"));
            m.setFocus("true".equals(reader.getAttributeValue(null, "focus")));
            // 以下结点为行子元素，所以应以END_TAG为结束条件
            int event = reader.getEventType();
            String tagName = "multiline";
            while (true) {
                if (event == 2) {
                    tagName = readTagName(reader);
                    if (tagName.equals("line")) {
                        // <line>
                        ExpandableItem line = this.parseLine(reader);
                        m.addLine(line);
                    } else {
                        // 未知结点
                    }
                }
                if ((event = reader.next()) == 3) {
                    tagName = readTagName(reader);
                }
                if (event == 3 && tagName.equals("multiline")) {
                    break;
                }
            }
            return m;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the children of data into book attributes. Each child's text is stored either under
     * its tag name or under a key attribute.
     */
    private void parseData(XmlReader reader) {

        try {

            // The reader still sits on the data start tag, so it is advanced once before the loop.
            int event = reader.next();
            // An empty data element: the first event is already its end tag.
            if (event == 3 && "data".equals(readTagName(reader)))
                return;
            String tagName = "data";
            while (true) {
                if (event == 2) {
                    // <book>, <chapterid>, ...
                    tagName = readTagName(reader);
					// A const element stores its text under its key attribute; any other child
					// stores its text under its own lowercased tag name.
					if ("const".equals(tagName)) {
                        String key = reader.getAttributeValue(null, "key");
                        String value = reader.getText();
                        this.book.setAttribute(key, value);
                    } else {
                        String aValue = reader.getText();
                        this.book.setAttribute(tagName, aValue);
                    }
                }
                // The loop ends only on the end tag of data, so a missing one runs the reader
                // until next() fails.
                if ((event = reader.next()) == 3) {
                    tagName = readTagName(reader);
                }
                if (event == 3 && tagName.equals("data")) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the height and span of the current table tag, then gathers col children until the end
     * tag of table.
     */
    private TableElement parseTable(XmlReader reader) {
        try {
            TableElement t = new TableElement();
			// 格式属性
            String span = reader.getAttributeValue(null, "span");
            t.setHeight(toInt(reader.getAttributeValue(null, "height")));
            // A non-numeric span makes Integer.parseInt throw, so the whole table comes back null.
            if (null != span) {
                Integer.parseInt(span);
            }
            // 以下结点为行子元素，所以应以END_TAG为结束条件
            int event = reader.getEventType();
            String tagName = "table";
            while (true) {
                if (event == 2) {
                    tagName = readTagName(reader);
                    if (tagName.equals("col")) {
                        // <col>
                        t.addColumn(this.parseColumn(reader, span));
                    } else {
                        // 未知结点即忽略，不影响解析
                    }
                }
                if ((event = reader.next()) == 3) {
                    tagName = readTagName(reader);
                }
                if (event == 3 && tagName.equals("table")) {
                    break;
                }
            }
            return t;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the column width and then gathers line children until the end tag of col.
     */
    private ColumnElement parseColumn(XmlReader reader, String span) {
        try {
            ColumnElement c = new ColumnElement();
			// 格式属性
            c.setWidth(reader.getAttributeValue(null, "width"));
            if (null != span) {
                // As in parseTable, a non-numeric span throws here and the column comes back null.
                Integer.parseInt(span);

            }
            // 以下结点为行子元素，所以应以END_TAG为结束条件
            int event = reader.getEventType();
            String tagName = "col";
            while (true) {
                if (event == 2) {
                    tagName = readTagName(reader);
                    if (tagName.equals("line")) {
                        // <line>
                        ExpandableItem line = this.parseLine(reader);
                        c.addLine(line);
                    } else {
                        // 未知结点即忽略，不影响解析
                    }
                }
                if ((event = reader.next()) == 3) {
                    tagName = readTagName(reader);
                }
                if (event == 3 && tagName.equals("col")) {
                    break;
                }
            }
            return c;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the lowercased name for start and end tags, "" for empty tokens or any other event,
     * and null if reading throws.
     */
    private static String readTagName(XmlReader reader) {
        try {
            String tagName = reader.readToken();
			// 忽略空的文本结点或其它类型的结点
            if (tagName == null || tagName.equals("") ||
                    (reader.getEventType() != 3 &&
                    reader.getEventType() != 2)) {
                return "";
            }
            tagName = tagName.toLowerCase();
            return tagName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Turns an attribute value into an int, with -1 meaning absent or invalid: "12" gives 12,
     * while null, "" and "abc" give -1.
     */
    private static int toInt(String s) {
        try {
            if (s == null || s.equals("")) {
                return -1;
            }
            return Integer.parseInt(s);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }
}
