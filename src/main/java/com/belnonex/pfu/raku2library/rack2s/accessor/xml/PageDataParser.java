/*
 * Builds a PageReceiveData tree from an XML page document using android.sax element listeners.
 * parse() first registers a listener tree for the expected element paths, then runs one Xml.parse
 * pass over the input stream, and the callbacks fill the objects as elements arrive in document
 * order. The fields hold the objects currently being built: a start listener creates a source
 * file, page, part, annotation or content info, nested listeners set its values, and the matching
 * end listener (or, for Cont, the start listener) attaches it to its parent. The private
 * set*ElementData helpers attach end-text listeners that dispatch on the tag's local name to the
 * right setter.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceiveData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePage;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePageAnn;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePageCont;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePageContInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePagePart;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceiveSrcFile;

import org.xml.sax.Attributes;

public class PageDataParser extends AbstractParser {
	
	/**
	 * Result of the current parse; it is replaced at the start of every parse() call and is the
	 * object parse() returns.
	 */
	private PageReceiveData pageData;
	/**
	 * Per-element working objects shared between listeners; each callback reads whichever instance
	 * the latest start listener created, so nested elements always write into their innermost open
	 * parent.
	 */
	private PageReceiveSrcFile srcFile;
	private PageReceivePage page;
	private PageReceivePagePart part;
	private PageReceivePageAnn ann;
	private PageReceivePageCont cont;
	private PageReceivePageContInfo contInfo;

	/**
	 * コンストラクタ
	 * 
	 * @param feedUrl
	 */
	public PageDataParser(String feedUrl) {
		super(feedUrl);
	}

	/**
	 * PageDataの解析
	 * 
	 * @return PageDataオブジェクト
	 */
	public PageReceiveData parse() {
		// Children are only matched when both this namespace URI and the local name agree, so
		// elements in another or no namespace are silently ignored.
		final RootElement eRoot = new RootElement("http://www.pfu.co.jp/raku2/", "Root");
		
		pageData = new PageReceiveData();

		// BdrInfo
		Element eBdrInfo = eRoot.getChild("http://www.pfu.co.jp/raku2/", "BdrInfo");
		// These three tags share one dispatching helper; for example a PageNum body of "12"
		// becomes setBdrInfoPageNum(12), while an empty body leaves the value unset.
		setElementData(eBdrInfo, "UpdTm");
		setElementData(eBdrInfo, "PageNum");
		setElementData(eBdrInfo, "Version");
		
		// SrcFile(ファイル情報)
		Element eSrcFile = eRoot.getChild("http://www.pfu.co.jp/raku2/", "SrcFiles").getChild("http://www.pfu.co.jp/raku2/", "SrcFile");
		// A fresh source file is created on each SrcFile start so that the OrgName and Name text
		// callbacks that follow write into it; a missing or non-numeric ID makes parseInt throw
		// and ends the whole parse.
		eSrcFile.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				srcFile = new PageReceiveSrcFile();
				srcFile.setID(Integer.parseInt(attributes.getValue("ID")));
			}
		});
		setSrcFileElementData(eSrcFile, "OrgName");
		setSrcFileElementData(eSrcFile, "Name");
		// Adding at end rather than start means the object is only added once its child text has
		// been applied.
		eSrcFile.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				pageData.addSrcFile(srcFile);
			}
		});
		
		// Page(ページ)
		Element ePage = eRoot.getChild("http://www.pfu.co.jp/raku2/", "Pages").getChild("http://www.pfu.co.jp/raku2/", "Page");
		// All three attributes are required numbers; a missing one passes null to parseInt, which
		// throws NumberFormatException and surfaces from parse() as a RuntimeException.
		ePage.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				page = new PageReceivePage();
				page.setID(Integer.parseInt(attributes.getValue("ID")));
				page.setNum(Integer.parseInt(attributes.getValue("Num")));
				page.setType(Integer.parseInt(attributes.getValue("Type")));
			}
		});
		// Every child listener below writes into page, so the page is attached only after all of
		// its nested elements have been processed.
		ePage.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				pageData.addPage(page);
			}
		});
		setPageElementData(ePage, "Layout");
		setPageElementData(ePage, "BackColor");
		// Text is reached through the OcrTxt child, so only Page/OcrTxt/Text feeds setOcrTxtText;
		// a Text element elsewhere under Page goes unhandled.
		setPageElementData(ePage.getChild("http://www.pfu.co.jp/raku2/", "OcrTxt"), "Text");
		setPageElementData(ePage, "Caption");
		setPageElementData(ePage, "IsIndex");
		// This Rect is the page's own rectangle with integer coordinates; the Part and Ann Rect
		// elements are separate paths with their own float and double listeners.
		Element eRect = ePage.getChild("http://www.pfu.co.jp/raku2/", "Rect");
		eRect.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				page.setRectX(Integer.parseInt(attributes.getValue("X")));
				page.setRectY(Integer.parseInt(attributes.getValue("Y")));
				page.setRectWidth(Integer.parseInt(attributes.getValue("Width")));
				page.setRectHeight(Integer.parseInt(attributes.getValue("Height")));
			}
		});
		Element eCont = ePage.getChild("http://www.pfu.co.jp/raku2/", "Cont");
		eCont.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// An empty Cont element is skipped entirely, so no content entry is added to the
				// page and the previous cont object is left untouched.
				if (0 == attributes.getLength()) {
					// 属性がない場合は何もしない
					return;
				}
				cont = new PageReceivePageCont();
				cont.setDisp(Integer.parseInt(attributes.getValue("Disp")));
				cont.setType(Integer.parseInt(attributes.getValue("Type")));
				cont.setDispPgNum(Integer.parseInt(attributes.getValue("DispPgNum")));
				cont.setIcon(Integer.parseInt(attributes.getValue("Icon")));
				// Unlike the other collections, a Cont is attached to the page at its start,
				// because all of its data comes from attributes.
				page.addCont(cont);
			}
		});
		Element eContInfos = ePage.getChild("http://www.pfu.co.jp/raku2/", "ContInfos");
		Element eContInfo = eContInfos.getChild("http://www.pfu.co.jp/raku2/", "ContInfo");
		// ContInfo follows the same start/end pattern as Page: create with its ID here, fill it
		// from CaptionEx and the ContEx attributes, then add it to the page at end.
		eContInfo.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				contInfo = new PageReceivePageContInfo();
				contInfo.setID(Integer.parseInt(attributes.getValue("ID")));
			}
		});
		eContInfo.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				page.addContInfo(contInfo);
			}
		});
		setContInfoElementData(eContInfo, "CaptionEx");
		Element eContEX = eContInfo.getChild("http://www.pfu.co.jp/raku2/", "ContEx");
		// ContEx carries its values as attributes on the enclosing ContInfo object, so it must
		// appear inside a ContInfo that has already started.
		eContEX.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				contInfo.setDisp(Integer.parseInt(attributes.getValue("Disp")));
				contInfo.setType(Integer.parseInt(attributes.getValue("Type")));
				contInfo.setDispPgNum(Integer.parseInt(attributes.getValue("DispPgNum")));
				contInfo.setIcon(Integer.parseInt(attributes.getValue("Icon")));
			}
		});
		Element eIndex = ePage.getChild("http://www.pfu.co.jp/raku2/", "Index");
		eIndex.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Index height and position are parsed as doubles, so fractional values such as
				// "0.5" are accepted here, unlike the integer page Rect.
				page.setIndexHeight(Double.parseDouble(attributes.getValue("Height")));
				page.setIndexPos(Double.parseDouble(attributes.getValue("Pos")));
			}
		});
		// Color is looked up under Index, so it is stored as the index color rather than any other
		// color on the page.
		setPageElementData(eIndex, "Color");
		Element eUnread = ePage.getChild("http://www.pfu.co.jp/raku2/", "Unread");
		setPageElementData(eUnread, "IsUnread");
		setPageElementData(eUnread, "Date");
		// The lottery element sits under Extension; its Hit attribute is read at start and its
		// Year child text goes to the page, not to a part.
		Element ePostCardLott = ePage.getChild("http://www.pfu.co.jp/raku2/", "Extension").getChild("http://www.pfu.co.jp/raku2/", "PostCardLott");
		ePostCardLott.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				page.setExtensionPostCardLottHit(Integer.parseInt(attributes.getValue("Hit")));
			}
		});
		// Year is dispatched to page because this helper targets the page; the PostCard Year under
		// Part uses a separate helper and so reaches the part instead.
		setPageElementData(ePostCardLott, "Year");
		// Part(紙面パーツ)
		Element ePart = ePage.getChild("http://www.pfu.co.jp/raku2/", "Parts").getChild("http://www.pfu.co.jp/raku2/", "Part");
		// Each Part starts a new working part; the Rect, SrcFile, Document, Card and PostCard
		// listeners below all write into it until its end listener adds it to the current page.
		ePart.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				part = new PageReceivePagePart();
				part.setNumber(Integer.parseInt(attributes.getValue("Number")));
				part.setType(Integer.parseInt(attributes.getValue("Type")));
			}
		});
		ePart.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				page.addPart(part);
			}
		});
		setPartElementData(ePart, "ImgName");
		// Part rectangles are parsed as floats, e.g. X "10.5" stays 10.5 rather than failing as
		// Integer.parseInt would.
		Element ePartRect = ePart.getChild("http://www.pfu.co.jp/raku2/", "Rect");
		ePartRect.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				part.setRectX(Float.parseFloat(attributes.getValue("X")));
				part.setRectY(Float.parseFloat(attributes.getValue("Y")));
				part.setRectWidth(Float.parseFloat(attributes.getValue("Width")));
				part.setRectHeight(Float.parseFloat(attributes.getValue("Height")));
			}
		});
		setPartElementData(ePart, "ZOrder");
		setPartElementData(ePart, "Rotation");
		setPartElementData(ePart, "BorderColor");
		setPartElementData(ePart, "BorderWidth");
		Element ePartSrcFile = ePart.getChild("http://www.pfu.co.jp/raku2/", "SrcFile");
		ePartSrcFile.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The source file ID is kept as the raw attribute string, not parsed, so an absent
				// ID is passed on as null instead of throwing.
				part.setSrcFileID(attributes.getValue("ID"));
			}
		});
		Element eDocument = ePart.getChild("http://www.pfu.co.jp/raku2/", "Document");
		setPartElementData(eDocument, "PwdDisp");
		// Scanner is nested inside Document, so Mode and Info only count when they appear at
		// Part/Document/Scanner.
		Element eScanner = eDocument.getChild("http://www.pfu.co.jp/raku2/", "Scanner");
		setPartElementData(eScanner, "Mode");
		setPartElementData(eScanner, "Info");
		Element eCard = ePart.getChild("http://www.pfu.co.jp/raku2/", "Card");
		// The two Name and NameKana pairs under Card are wired inline because the shared helpers
		// dispatch by local name only, and the PostCard helper already maps Name and NameKana to
		// the sender fields.
		Element eCardName = eCard.getChild("http://www.pfu.co.jp/raku2/", "Name");
		Element eCardNameName = eCardName.getChild("http://www.pfu.co.jp/raku2/", "Name");
		eCardNameName.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					part.setCardNameName(body);
				}
			}
		});
		Element eCardNameNameKana = eCardName.getChild("http://www.pfu.co.jp/raku2/", "NameKana");
		eCardNameNameKana.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					part.setCardNameNameKana(body);
				}
			}
		});
		// Company uses the same Name/NameKana local names as the person's name, so separate inline
		// listeners are needed to route them to the company setters.
		Element eCardCompany = eCard.getChild("http://www.pfu.co.jp/raku2/", "Company");
		Element eCardCompanyName = eCardCompany.getChild("http://www.pfu.co.jp/raku2/", "Name");
		eCardCompanyName.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					part.setCardCompanyName(body);
				}
			}
		});
		Element eCardCompanyNameKana = eCardCompany.getChild("http://www.pfu.co.jp/raku2/", "NameKana");
		eCardCompanyNameKana.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					part.setCardCompanyNameKana(body);
				}
			}
		});
		// Card fields are mostly kept as strings; only ActiveSide is parsed as an integer, so a
		// non-numeric ActiveSide aborts the parse.
		setPartCardElementData(eCard, "Department");
		setPartCardElementData(eCard, "Title");
		setPartCardElementData(eCard, "ZipCode");
		setPartCardElementData(eCard, "Address");
		setPartCardElementData(eCard, "PhoneNumber1");
		setPartCardElementData(eCard, "PhoneNumber2");
		setPartCardElementData(eCard, "FaxNumber");
		setPartCardElementData(eCard, "MobileNumber");
		setPartCardElementData(eCard, "Email");
		setPartCardElementData(eCard, "URL");
		setPartCardElementData(eCard, "Country");
		setPartCardElementData(eCard, "Memo");
		setPartCardElementData(eCard, "LastModifiedDate");
		setPartCardElementData(eCard, "ActiveSide");
		setPartCardElementData(eCard, "ImgNameBackSide");
		// The back-side source file ID is likewise stored as the unparsed attribute string.
		Element eCardSrcFileBackSide = eCard.getChild("http://www.pfu.co.jp/raku2/", "SrcFileBackSide");
		eCardSrcFileBackSide.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				part.setSrcFileBackSideID(attributes.getValue("ID"));
			}
		});
		// PostCard children go through a separate helper so that Memo, Year and Name reach the
		// postcard setters rather than the card or page ones with the same local name.
		Element ePostCard = ePart.getChild("http://www.pfu.co.jp/raku2/", "PostCard");
		setPartPostCardElementData(ePostCard, "Side");
		Element eSender = ePostCard.getChild("http://www.pfu.co.jp/raku2/", "Sender");
		// Name and NameKana are looked up under Sender, so only PostCard/Sender/Name becomes the
		// sender name.
		setPartPostCardElementData(eSender, "Name");
		setPartPostCardElementData(eSender, "NameKana");
		setPartPostCardElementData(ePostCard, "Number");
		setPartPostCardElementData(ePostCard, "Result");
		setPartPostCardElementData(ePostCard, "Year");
		setPartPostCardElementData(ePostCard, "Categ");
		setPartPostCardElementData(ePostCard, "Memo");
		// Photo and Movie are direct children of Part and are kept as their raw text.
		setPartElementData(ePart, "Photo");
		setPartElementData(ePart, "Movie");

		// Ann(アノテーション)
		Element eAnn = ePage.getChild("http://www.pfu.co.jp/raku2/", "Anns").getChild("http://www.pfu.co.jp/raku2/", "Ann");
		// Annotations are built like parts: a new ann on start, filled by Rect, Font and the text
		// children, then added to the current page on end.
		eAnn.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				ann = new PageReceivePageAnn();
				ann.setNumber(Integer.parseInt(attributes.getValue("Number")));
				ann.setType(Integer.parseInt(attributes.getValue("Type")));
				ann.setSubType(Integer.parseInt(attributes.getValue("SubType")));
			}
		});
		eAnn.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				page.addAnn(ann);
			}
		});
		// Annotation rectangles are parsed as doubles, a third numeric type after the integer page
		// Rect and the float part Rect.
		Element eAnnRect = eAnn.getChild("http://www.pfu.co.jp/raku2/", "Rect");
		eAnnRect.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				ann.setRectX(Double.parseDouble(attributes.getValue("X")));
				ann.setRectY(Double.parseDouble(attributes.getValue("Y")));
				ann.setRectWidth(Double.parseDouble(attributes.getValue("Width")));
				ann.setRectHeight(Double.parseDouble(attributes.getValue("Height")));
			}
		});
		setAnnElementData(eAnn, "ZOrder");
		setAnnElementData(eAnn, "BkColor");
		setAnnElementData(eAnn, "Rotation");
		setAnnElementData(eAnn, "TxtAlign");
		setAnnElementData(eAnn, "TxtAlignTB");
		setAnnElementData(eAnn, "Text");
		Element eAnnFont = eAnn.getChild("http://www.pfu.co.jp/raku2/", "Font");
		// Face and Color are stored as strings, Size as a float, and the style flags and CharSet
		// as integers; any missing numeric attribute makes the parse fail.
		eAnnFont.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				ann.setFontFace(attributes.getValue("Face"));
				ann.setFontColor(attributes.getValue("Color"));
				ann.setFontSize(Float.parseFloat(attributes.getValue("Size")));
				ann.setFontBold(Integer.parseInt(attributes.getValue("Bold")));
				ann.setFontItalic(Integer.parseInt(attributes.getValue("Italic")));
				ann.setFontStrike(Integer.parseInt(attributes.getValue("Strike")));
				ann.setFontUndr(Integer.parseInt(attributes.getValue("Undr")));
				ann.setFontCharSet(Integer.parseInt(attributes.getValue("CharSet")));
			}
		});
		setAnnElementData(eAnn, "TgtType");
		setAnnElementData(eAnn, "TgtCont");
		setAnnElementData(eAnn, "FrmType");
		setAnnElementData(eAnn, "FrmWidth");
		setAnnElementData(eAnn, "BorderColor");
		setAnnElementData(eAnn, "BorderWidth");

		try {
			// Every listener must already be registered here, since the tree is walked only once
			// during this call; the stream comes from the base class and is decoded as UTF-8.
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, eRoot.getContentHandler());
		} catch (Exception e) {
			// Parsing, I/O and the number-format errors thrown from listeners all surface as an
			// unchecked exception whose cause is the original error, so callers get no partial
			// result.
			throw new RuntimeException(e);
		}
		
		// Elements that never appeared leave their fields at whatever defaults the bean classes
		// give them.
		return pageData;
	}
	
	/**
	 * Each helper creates or finds the named child of the given element and attaches a text
	 * listener whose tagName is captured at registration, so one helper can serve several tags;
	 * unknown tag names fall through and are ignored.
	 */
	private void setElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("UpdTm".equals(tagName)) {
						pageData.setBdrInfoUpdTm(body);
					} else if ("PageNum".equals(tagName)) {
						pageData.setBdrInfoPageNum(Integer.parseInt(body));
					} else if ("Version".equals(tagName)) {
						pageData.setBdrInfoVersion(body);
					}
				}
			}
		});
	}
	
	/**
	 * Writes into the current srcFile, so it only works for children of SrcFile, whose start
	 * listener has already run.
	 */
	private void setSrcFileElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("OrgName".equals(tagName)) {
						srcFile.setOrgName(body);
					} else if ("Name".equals(tagName)) {
						srcFile.setName(body);
					}
				}
			}
		});
	}
	
	/**
	 * Targets the current page no matter which element the tag hangs under, which is why Color
	 * under Index and Year under PostCardLott end up on the page; IsIndex uses
	 * Boolean.parseBoolean, so any text other than "true" (ignoring case) gives false.
	 */
	private void setPageElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("Layout".equals(tagName)) {
						page.setLayout(Integer.parseInt(body));
					} else if ("BackColor".equals(tagName)) {
						page.setBackColor(body);
					} else if ("Text".equals(tagName)) {
						page.setOcrTxtText(body);
					} else if ("Caption".equals(tagName)) {
						page.setCaption(body);
					} else if ("IsIndex".equals(tagName)) {
						page.setIsIndex(Boolean.parseBoolean(body));
					} else if ("Color".equals(tagName)) {
						page.setIndexColor(body);
					} else if ("IsUnread".equals(tagName)) {
						page.setUnreadIsUnread(Integer.parseInt(body));
					} else if ("Date".equals(tagName)) {
						page.setUnreadDate(body);
					} else if ("Year".equals(tagName)) {
						page.setExtensionPostCardLottYear(Integer.parseInt(body));
					}
				}
			}
		});
	}
	
	/**
	 * Handles direct Part children plus Document and Scanner descendants, all written into the
	 * current part; ZOrder, Rotation, PwdDisp and Mode must be integers, while BorderWidth is read
	 * as a float.
	 */
	private void setPartElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("ImgName".equals(tagName)) {
						part.setImgName(body);
					} else if ("ZOrder".equals(tagName)) {
						part.setZOrder(Integer.parseInt(body));
					} else if ("Rotation".equals(tagName)) {
						part.setRotation(Integer.parseInt(body));
					} else if ("BorderColor".equals(tagName)) {
						part.setBorderColor(body);
					} else if ("BorderWidth".equals(tagName)) {
						part.setBorderWidth(Float.parseFloat(body));
					} else if ("PwdDisp".equals(tagName)) {
						part.setDocumentPwdDisp(Integer.parseInt(body));
					} else if ("Mode".equals(tagName)) {
						part.setDocumentScannerMode(Integer.parseInt(body));
					} else if ("Info".equals(tagName)) {
						part.setDocumentScannerInfo(body);
					} else if ("Photo".equals(tagName)) {
						part.setPhoto(body);
					} else if ("Movie".equals(tagName)) {
						part.setMovie(body);
					}
				}
			}
		});
	}
	
	/**
	 * Card fields are written into the current part, whose start listener must already have run
	 * because each Card is nested in a Part.
	 */
	private void setPartCardElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("Department".equals(tagName)) {
						part.setDepartment(body);
					} else if ("Title".equals(tagName)) {
						part.setTitle(body);
					} else if ("ZipCode".equals(tagName)) {
						part.setZipCode(body);
					} else if ("Address".equals(tagName)) {
						part.setAddress(body);
					} else if ("PhoneNumber1".equals(tagName)) {
						part.setPhoneNumber1(body);
					} else if ("PhoneNumber2".equals(tagName)) {
						part.setPhoneNumber2(body);
					} else if ("FaxNumber".equals(tagName)) {
						part.setFaxNumber(body);
					} else if ("MobileNumber".equals(tagName)) {
						part.setMobileNumber(body);
					} else if ("Email".equals(tagName)) {
						part.setEmail(body);
					} else if ("URL".equals(tagName)) {
						part.setURL(body);
					} else if ("Country".equals(tagName)) {
						part.setCountry(body);
					} else if ("Memo".equals(tagName)) {
						part.setMemo(body);
					} else if ("LastModifiedDate".equals(tagName)) {
						part.setLastModifiedDate(body);
					} else if ("ActiveSide".equals(tagName)) {
						part.setActiveSide(Integer.parseInt(body));
					} else if ("ImgNameBackSide".equals(tagName)) {
						part.setImgNameBackSide(body);
					}
				}
			}
		});
	}
	
	/**
	 * Side and Year are the only integer fields here; every other postcard value is copied as
	 * text.
	 */
	private void setPartPostCardElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("Side".equals(tagName)) {
						part.setPostCardSide(Integer.parseInt(body));
					} else if ("Name".equals(tagName)) {
						part.setPostCardSenderName(body);
					} else if ("NameKana".equals(tagName)) {
						part.setPostCardSenderNameKana(body);
					} else if ("Number".equals(tagName)) {
						part.setPostCardNumber(body);
					} else if ("Result".equals(tagName)) {
						part.setPostCardResult(body);
					} else if ("Year".equals(tagName)) {
						part.setPostCardYear(Integer.parseInt(body));
					} else if ("Categ".equals(tagName)) {
						part.setPostCardCateg(body);
					} else if ("Memo".equals(tagName)) {
						part.setPostCardMemo(body);
					}
				}
			}
		});
	}
	
	/**
	 * Applies annotation text values to the current ann; FrmWidth and BorderWidth are read as
	 * floats, and the other numeric tags are read as integers.
	 */
	private void setAnnElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("ZOrder".equals(tagName)) {
						ann.setZOrder(Integer.parseInt(body));
					} else if ("BkColor".equals(tagName)) {
						ann.setBkColor(body);
					} else if ("Rotation".equals(tagName)) {
						ann.setRotation(Integer.parseInt(body));
					} else if ("TxtAlign".equals(tagName)) {
						ann.setTxtAlign(Integer.parseInt(body));
					} else if ("TxtAlignTB".equals(tagName)) {
						ann.setTxtAlignTB(Integer.parseInt(body));
					} else if ("Text".equals(tagName)) {
						ann.setText(body);
					} else if ("TgtType".equals(tagName)) {
						ann.setTgtType(Integer.parseInt(body));
					} else if ("TgtCont".equals(tagName)) {
						ann.setTgtCont(body);
					} else if ("FrmType".equals(tagName)) {
						ann.setFrmType(Integer.parseInt(body));
					} else if ("FrmWidth".equals(tagName)) {
						ann.setFrmWidth(Float.parseFloat(body));
					} else if ("BorderColor".equals(tagName)) {
						ann.setBorderColor(body);
					} else if ("BorderWidth".equals(tagName)) {
						ann.setBorderWidth(Float.parseFloat(body));
					}
				}
			}
		});
	}
	
	/**
	 * Only CaptionEx is registered through this helper, and it writes into the content info opened
	 * by the most recent ContInfo start.
	 */
	private void setContInfoElementData(Element element, final String tagName) {
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					if ("CaptionEx".equals(tagName)) {
						contInfo.setCaptionEx(body);
					} else if ("ContEx".equals(tagName)) {
						contInfo.setCaptionEx(body);
					}
				}
			}
		});
	}

}
