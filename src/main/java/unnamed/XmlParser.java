/*
 * Builds a Page from UTF-8 XML bytes using a pull reader. parse walks the events and, on each
 * start tag, acts on the lower-cased tag name: data fills page properties, cmd stores a property,
 * localactive records the current child count, and line, multiline and table become children of
 * page.view. Each element parser starts on its own start tag and reads events up to its matching
 * end tag, so the outer loop continues after that element. Failures are printed and swallowed:
 * element parsers then return null, and parse keeps whatever it has already built.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * 这个类负责解析XML内容
 */
public final class XmlParser {
	/**
	 * Holds the result of the latest parse. A new Page is created on every call, so after an error
	 * it holds only what was read before the error.
	 */
	public Page page = null;
	
	public XmlParser() {
	}

	/**
	 * 解析内容, 整个列表的数据都从这里开始解析
	 * @param data 要解析的字节内容
	 */
	public final void parse(byte[] data) {
		page = new Page();
		ByteArrayInputStream inputstream = null;
		try {
			XmlReader xmlpullparser = new XmlReader();
			inputstream = new ByteArrayInputStream(data);
			xmlpullparser.setInput(inputstream, "UTF-8");

			// Starts from the current event; the loop checks it before advancing, so a start tag
			// on the first event is not skipped.
			int i = xmlpullparser.getEventType();
			
			// 事件类型: 1 文档结束, 2 开始标签, 3 结束标签
			while (true) {
				if (i == 2) {
					String s = readTagName(xmlpullparser);
					
					if (s.equals("data")) {
						parseData(xmlpullparser);
					} else if (s.equals("datapage")) {
					} else if (s.equals("cmd")) {
						String s2 = null;
						try {
							// The cmd value is stored in lower case; if reading the text throws,
							// null is stored under "cmd".
							s2 = xmlpullparser.getText().toLowerCase();
						} catch (Exception e) {
							e.printStackTrace();
						}
						page.setProperty("cmd", s2);
					} else if (s.equals("page")) {
					} else if (s.equals("localactive")) {
						// 记录当前状态
						page.currentIndex = page.size();
					} else {
						// 解析内容, 加入列表的子元素中
						Container element = null;
						// The reader has not moved, so this is the same name as s. Only line,
						// multiline and table produce an element; other tags are passed over,
						// while the outer loop still visits their content.
						String s1 = readTagName(xmlpullparser);
						if (s1.equals("line")) {
							element = parseLine(xmlpullparser);
						} else if (s1.equals("multiline")) {
							element = parseMultiline(xmlpullparser);
						} else if (s1.equals("table")) {
							element = parseTable(xmlpullparser);
						}
						// A parser that failed returns null and adds nothing.
						if (element != null) {
							page.view.addChild(element);
						}
					}
				}
				
				// Advances and stops at end of document; tags already consumed by the element
				// parsers are not seen again.
				if ((i = xmlpullparser.next()) == 1) {
					break;
				}
			}
			
		} catch (Exception exception) {
			// An error ends the walk but keeps the children and properties added so far.
			exception.printStackTrace();
		} finally {
			try {
				if (inputstream != null)
					inputstream.close();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Called with the reader on a <line> start tag. It reads style and height, then loops from
	 * that same event; the first event is the line tag itself, which matches no child name.
	 * Children p, a, i, button and active are added in document order, and the loop ends at
	 * </line>.
	 */
	private FocusableList parseLine(XmlReader xmlpullparser) {
		try {
			FocusableList line = new FocusableList();

			String color = xmlpullparser.getAttributeValue(null, "style");
			line.setColorKey(color);
			String h = xmlpullparser.getAttributeValue(null, "height");
			// A missing or non-numeric height becomes -1.
			line.setHeight(parseIntOrNegative(h));
			
			int i = xmlpullparser.getEventType();
			String s1 = "line";

			while (true) {
				if (i == 2) {
					s1 = readTagName(xmlpullparser);
					
					if (s1.equals("p")) {
						// 如果有多段
						ParagraphElement paragraph = parseParagraph(xmlpullparser);
						// A paragraph that spans more than one unit switches the line to automatic
						// height.
						if (paragraph.getSpan() > 1)
							line.enableAutoHeight(true);
						
						line.addChild(paragraph);
					} else if (s1.equals("a")) {
						LinkItem linkitem = parseLink(xmlpullparser);
						line.addChild(linkitem);
					} else if (s1.equals("i")) {
						ImageItem item = parseImage(xmlpullparser);
						line.addChild(item);
						// Images are also listed in page.images, in the order they appear.
						page.images.addElement(item);
					} else if (s1.equals("button")) {
						ButtonItem button = parseButton(xmlpullparser);
						line.addChild(button);
					} else if (s1.equals("active")) {
						Widget widget = parseActive(xmlpullparser);
						line.addChild(widget);
					}
					
				}
				
				i = xmlpullparser.next();
				// The name is updated only on end tags, so the stop test matches </line> and not
				// the end tags of its children.
				if (i == 3)
					s1 = readTagName(xmlpullparser);
				
				if (i == 3 && s1.equals("line"))
					break;
			}

			return line;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Copies the align, style, width, margin and span attributes of the current <p>, then its
	 * text; a missing margin or span becomes -1.
	 */
	private ParagraphElement parseParagraph(XmlReader xmlpullparser) {
		try {
			ParagraphElement paragraphelement = new ParagraphElement();
			
			String s = xmlpullparser.getAttributeValue(null, "align");
			paragraphelement.setAlign(s);
			s = xmlpullparser.getAttributeValue(null, "style");
			paragraphelement.setStyle(s);
			s = xmlpullparser.getAttributeValue(null, "width");
			paragraphelement.setWidthSpec(s);
			s = xmlpullparser.getAttributeValue(null, "margin");
			paragraphelement.margin = parseIntOrNegative(s);
			s = xmlpullparser.getAttributeValue(null, "span");
			paragraphelement.setSpan(parseIntOrNegative(s));
			s = xmlpullparser.getText();
			paragraphelement.setText(s);
			
			return paragraphelement;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Works like parseParagraph, plus padding and url. focus is true only for the exact string
	 * "true", so a missing attribute gives false.
	 */
	private LinkItem parseLink(XmlReader xmlpullparser) {
		try {
			LinkItem linkitem = new LinkItem();

			String s = xmlpullparser.getAttributeValue(null, "align");
			linkitem.setAlign(s);
			s = xmlpullparser.getAttributeValue(null, "style");
			linkitem.setStyle(s);
			s = xmlpullparser.getAttributeValue(null, "width");
			linkitem.setWidthSpec(s);
			s = xmlpullparser.getAttributeValue(null, "margin");
			linkitem.margin = parseIntOrNegative(s);
			s = xmlpullparser.getAttributeValue(null, "padding");
			linkitem.setPadding(parseIntOrNegative(s));
			s = xmlpullparser.getAttributeValue(null, "url");
			linkitem.setHref(s);
			s = xmlpullparser.getAttributeValue(null, "focus");
			linkitem.setDirty("true".equals(s));
			s = xmlpullparser.getText();
			linkitem.setText(s);

			return linkitem;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Same pattern as parseLink, without padding.
	 */
	private ButtonItem parseButton(XmlReader xmlpullparser) {
		try {
			ButtonItem buttonitem = new ButtonItem();

			String s = xmlpullparser.getAttributeValue(null, "align");
			buttonitem.setAlign(s);
			s = xmlpullparser.getAttributeValue(null, "style");
			buttonitem.setStyle(s);
			s = xmlpullparser.getAttributeValue(null, "width");
			buttonitem.setWidthSpec(s);
			s = xmlpullparser.getAttributeValue(null, "margin");
			buttonitem.margin = parseIntOrNegative(s);
			s = xmlpullparser.getAttributeValue(null, "url");
			buttonitem.setHref(s);
			s = xmlpullparser.getAttributeValue(null, "focus");
			buttonitem.setDirty("true".equals(s));
			s = xmlpullparser.getText();
			buttonitem.setText(s);

			return buttonitem;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * All attributes are read before choosing which widget to build, so both kinds get the same
	 * align, width, margin, url, focus and text.
	 */
	private Widget parseActive(XmlReader xmlpullparser) {
		try {
			String s = xmlpullparser.getAttributeValue(null, "align");
			String s1 = xmlpullparser.getAttributeValue(null, "style");
			String s2 = xmlpullparser.getAttributeValue(null, "width");
			String s3 = xmlpullparser.getAttributeValue(null, "margin");
			int i = parseIntOrNegative(s3);
			String s4 = xmlpullparser.getAttributeValue(null, "url");
			String s5 = xmlpullparser.getAttributeValue(null, "focus");
			xmlpullparser.getAttributeValue(null, "onclick");
			xmlpullparser.getAttributeValue(null, "alt_url");
			String text = xmlpullparser.getText();

			// Style "search" gives a SearchButton. Any other style, or none, gives a page-jumping
			// ButtonItem.
			if ("search".equals(s1)) {
				SearchButton lineitem = new SearchButton();
				lineitem.setAlign(s);
				lineitem.setWidthSpec(s2);
				lineitem.setMargin(i);
				lineitem.setHref(s4);
				lineitem.setDirty("true".equals(s5));
				lineitem.setText(text);
				
				return lineitem;
			}
			
			ButtonItem buttonitem = new ButtonItem();
			buttonitem.setAlign(s);
			buttonitem.setWidthSpec(s2);
			buttonitem.setJumpPage(true);
			buttonitem.setMargin(i);
			buttonitem.setHref(s4);
			buttonitem.setDirty("true".equals(s5));
			buttonitem.setText(text);
			buttonitem.setJumpPage(true);
			return buttonitem;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Width and height use Integer.parseInt directly, so a non-numeric value throws and the whole
	 * image comes back null, whereas margin falls back to -1.
	 */
	private ImageItem parseImage(XmlReader xmlpullparser) {
		try {
			ImageItem decorator = new ImageItem();
			
			String s = xmlpullparser.getAttributeValue(null, "width");
			if (null != s)
				decorator.setWidth2(Integer.parseInt(s));
			
			s = xmlpullparser.getAttributeValue(null, "height");
			if (null != s)
				decorator.setHeight2(Integer.parseInt(s));
			
			s = xmlpullparser.getAttributeValue(null, "align");
			decorator.setAlign(s);

			s = xmlpullparser.getAttributeValue(null, "style");
			decorator.setStyle(s);

			s = xmlpullparser.getAttributeValue(null, "local");
			decorator.setDecorator(s);

			s = xmlpullparser.getAttributeValue(null, "url");
			decorator.setAlignment(s);

			s = xmlpullparser.getAttributeValue(null, "width");
			decorator.setWidthSpec(s);

			s = xmlpullparser.getAttributeValue(null, "margin");
			decorator.margin = parseIntOrNegative(s);

			// The local attribute names a resource under /res/: local "a.png" loads "/res/a.png".
			decorator.image = ImageLoader.loadCachedImage("/res/" + decorator.getDecorator());
			
			return decorator;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Reads url and focus, then collects each <line> child through parseLine until </multiline>.
	 */
	private MultilineElement parseMultiline(XmlReader xmlpullparser) {
		try {
			MultilineElement multilineelement = new MultilineElement();

			String s = xmlpullparser.getAttributeValue(null, "url");
			multilineelement.setUrl(s);

			s = xmlpullparser.getAttributeValue(null, "focus");
			multilineelement.setDirty("true".equals(s));
			
			int i = xmlpullparser.getEventType();
			String s1 = "multiline";

			while (true) {
				if (i == 2) {
					s1 = readTagName(xmlpullparser);
					
					if (s1.equals("line")) {
						FocusableList line = parseLine(xmlpullparser);
						multilineelement.addChild(line);
					}
				}
				
				i = xmlpullparser.next();
				if (i == 3)
					s1 = readTagName(xmlpullparser);
				
				if (i == 3 && s1.equals("multiline"))
					break;
			}
			
			return multilineelement;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Advances first, so the <data> tag itself is not stored. Inside it, <const key="k">v</const>
	 * sets property k to v, and any other tag sets a property named after the tag, so
	 * <title>x</title> sets title to x.
	 */
	private void parseData(XmlReader xmlpullparser) {
		try {
			String s = "data";
			String s2 = null;
			int i = xmlpullparser.next();
			String s3;
			
			// An empty data element: the first event is already its end tag.
			if (i == 3 && "data".equals(readTagName(xmlpullparser)))
				return;
			
			while (true) {
				if (i == 2) {
					s = readTagName(xmlpullparser);
					
					if ("const".equals(s)) {
						s3 = xmlpullparser.getAttributeValue(null, "key");
						s2 = xmlpullparser.getText();
						
						page.setProperty(s3, s2);
					} else {
						s2 = xmlpullparser.getText();
						page.setProperty(s, s2);
					}
				}
				
				i = xmlpullparser.next();
				if (i == 3)
					s = readTagName(xmlpullparser);
				
				if (i == 3 && s.equals("data"))
					break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
	}

	/**
	 * Reads height, checks that span is numeric, then adds one column for each <col> child until
	 * </table>; span is passed on to each column.
	 */
	private ItemGroup parseTable(XmlReader xmlpullparser) {
		try {
			ItemGroup dataGroup = new ItemGroup();

			String span = xmlpullparser.getAttributeValue(null, "span");
			String h = xmlpullparser.getAttributeValue(null, "height");
			dataGroup.setHeight(parseIntOrNegative(h));
			if (null != span) {
				// 非数字时抛出异常, 整个表格作废
				Integer.parseInt(span);
			}
			int j = xmlpullparser.getEventType();
			String s1 = "table";

			while (true) {
				if (j == 2) {
					s1 = readTagName(xmlpullparser);
					
					if (s1.equals("col")) {
						PercentContainer item = parseColumn(xmlpullparser, span);
						dataGroup.addChild(item);
					}
				}
				
				j = xmlpullparser.next();
				if (j == 3)
					s1 = readTagName(xmlpullparser);
				
				if (j == 3 && s1.equals("table")) {
					break;
				}
			}

			return dataGroup;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Stores the width attribute as a percentage string and gathers the column's <line> children
	 * until </col>.
	 */
	private PercentContainer parseColumn(XmlReader xmlpullparser, String span) {
		try {
			PercentContainer linearlayout = new PercentContainer();

			String s = xmlpullparser.getAttributeValue(null, "width");
			linearlayout.setWidthPercent(s);
			
			if (null != span) {
				// 非数字时抛出异常, 整列作废
				Integer.parseInt(span);
			}
			int j = xmlpullparser.getEventType();
			String s1 = "col";

			while (true) {
				if (j == 2) {
					s1 = readTagName(xmlpullparser);
					
					if (s1.equals("line")) {
						FocusableList item = parseLine(xmlpullparser);
						linearlayout.addChild(item);
					}
				}
				
				j = xmlpullparser.next();
				if (j == 3)
					s1 = readTagName(xmlpullparser);
				
				if (j == 3 && s1.equals("col")) {
					break;
				}
			}

			return linearlayout;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * 取标签名称并转换成小写, 不是开始或结束标签时返回空串
	 * 
	 * @param xmlpullparser 解析器
	 * @return 标签名称
	 */
	private static String readTagName(XmlReader xmlpullparser) {
		try {
			String s2 = xmlpullparser.getName();

			// Returns null only when the reader throws; otherwise callers get a string they can
			// compare with equals.
			if (s2 == null || s2.equals("") || (xmlpullparser.getEventType() != 3 && xmlpullparser.getEventType() != 2)) {
				return "";
			} else {
				return s2.toLowerCase();
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return null;
	}

	/**
	 * 安全转换数字
	 * 
	 * @param s
	 *           字符串
	 * @return 数字, 失败为-1
	 */
	private static int parseIntOrNegative(String s) {
		try {
			// Missing and unparsable values both map to -1, so callers cannot tell them apart from
			// an explicit -1; "12" gives 12 and "abc" gives -1.
			if (s == null || s.equals("")) {
				return -1;
			}

			return Integer.parseInt(s);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return -1;
	}
}
