/*
 * Turns a binder XML document into one BinderReceiveData using Android's SAX element-listener API.
 * parse first builds the element tree below Root, Bdrs and Bdr, attaching start listeners that
 * read attributes and end-text listeners that read element text. It then runs Xml.parse over the
 * stream from getInputStream, which fires those listeners in document order. Repeated children
 * (Title, MngInfo, Keywd) pass state from their start event to their Text and end events through
 * the fields titlePost, mngInfo and keywd. Simple text elements are routed through setElementData,
 * and any failure during parsing comes out as a RuntimeException.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderReceiveData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderReceiveKeywd;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderReceiveMngInfo;

import org.xml.sax.Attributes;

public class BinderDataParser extends AbstractParser{
	
	/**
	 * Result being filled; parse replaces it with a new object on each call, and every listener
	 * writes to whichever object the field holds at that moment.
	 */
	private BinderReceiveData binderData;
	/**
	 * The MngInfo entry being built between its start and end events.
	 */
	private BinderReceiveMngInfo mngInfo;
	/**
	 * The Keywd entry being built between its start and end events.
	 */
	private BinderReceiveKeywd keywd;
	/**
	 * Pos of the pending Title, or 0 when no Title text is waiting for one.
	 */
	private int titlePost = 0;
	
	public BinderDataParser(String feedUrl) {
		super(feedUrl);
	}

	/**
	 * Registration order does not matter here; only the parent-child shape built with getChild
	 * decides which elements match, and each match also needs the element's namespace.
	 */
	public BinderReceiveData parse() {
		RootElement eRoot = new RootElement("http://www.pfu.co.jp/raku2/", "Root");
		binderData = new BinderReceiveData();
		Element eBdrs = eRoot.getChild("http://www.pfu.co.jp/raku2/", "Bdrs");
		// Every Bdr under Bdrs feeds the same binderData, so a later Bdr overwrites the values of
		// an earlier one.
		Element eBdr = eBdrs.getChild("http://www.pfu.co.jp/raku2/", "Bdr");
		//Binder
		eBdr.setStartElementListener(new StartElementListener()
        {
        	@Override
        	public void start(Attributes attributes)
        	{
        		// These four attributes must be present and integer: getValue returns null for an
        		// absent attribute, and parseInt then throws, which stops the whole parse.
        		binderData.setPosX(Integer.parseInt(attributes.getValue("PosX")));
        		binderData.setPosY(Integer.parseInt(attributes.getValue("PosY")));
        		binderData.setDefType(Integer.parseInt(attributes.getValue("DefType")));
        		binderData.setViewTp(Integer.parseInt(attributes.getValue("ViewTp")));
        		// The check counts attributes rather than looking for VL; with exactly the four
        		// required ones VL is skipped, and getValue returns null if none is named VL.
        		if(attributes.getLength() >= 5){
            		binderData.setBdrInfoVersion(attributes.getValue("VL"));
        		}
        	}
        });
		
		// Layout is read from Bdr/PageSettings, not directly from Bdr.
		setElementData(eBdr.getChild("http://www.pfu.co.jp/raku2/", "PageSettings"),"Layout");
		setElementData(eBdr,"CrtTm");	
		setElementData(eBdr,"UpdTm");
		setElementData(eBdr,"Path");
		setElementData(eBdr,"Pswd");
		setElementData(eBdr,"SyncID");
		
		//Titles
        Element eTitles = eBdr.getChild("http://www.pfu.co.jp/raku2/", "Titles");
        eTitles.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {
                // Disp is required and must be an integer, like the other parsed attributes.
                binderData.setTitlesDisp(Integer.parseInt(attributes.getValue("Disp")));
        	}
        });
        
        Element eTitle = eTitles.getChild("http://www.pfu.co.jp/raku2/", "Title");
        eTitle.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {
        		// Kept for the Text child, whose end event comes after this start event.
        		titlePost = Integer.parseInt(attributes.getValue("Pos"));
        	}
        });
        Element eTitleText = eTitle.getChild("http://www.pfu.co.jp/raku2/", "Text");
        eTitleText.setEndTextElementListener(new EndTextElementListener() {
        	@Override
        	public void end(String body) {
        		// Example: Pos="2" with text "Tax" adds (2, "Tax"), while Pos="0" or empty text
        		// adds nothing; resetting to 0 lets each Pos serve at most one Text.
        		if (!TextUtils.isEmpty(body) && titlePost > 0) {
        			binderData.addTitlesTitle(titlePost, body);
        		}
        		titlePost = 0;
        	}
        });
        
        //Spine
        Element eSpine = eBdr.getChild("http://www.pfu.co.jp/raku2/", "Spine");
        eSpine.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {
        		binderData.setSpineType(Integer.parseInt(attributes.getValue("Type")));
        		// Color is kept as the raw attribute string.
        		binderData.setSpineColor(attributes.getValue("Color"));
        	}
        });
        Element eSpineLabel = eSpine.getChild("http://www.pfu.co.jp/raku2/", "Label");
        eSpineLabel.setEndTextElementListener(new EndTextElementListener() {
        	@Override
        	public void end(String body) {
        		// Empty label text leaves any label set earlier.
        		if (body != null && !body.equals("")) {
        			binderData.setSpineLabel(body);
        		}
        	}
        });
        
        Element eSpineImage = eSpine.getChild("http://www.pfu.co.jp/raku2/", "Image");
        eSpineImage.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {
        		// Both Image attributes are required integers.
        		binderData.setSpineImageDisp(Integer.parseInt(attributes.getValue("Disp")));
        		binderData.setSpineImagePos(Integer.parseInt(attributes.getValue("Pos")));
        	}
        });
        Element eSpineFName = eSpineImage.getChild("http://www.pfu.co.jp/raku2/", "FName");
        eSpineFName.setEndTextElementListener(new EndTextElementListener() {
        	@Override
        	public void end(String body) {
        		if (!TextUtils.isEmpty(body))
        			binderData.setSpineImageFName(body);
        	}
        });        
        
        //MngInfos
        Element eMngInfos = eBdr.getChild("http://www.pfu.co.jp/raku2/", "MngInfos");
        eMngInfos.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {
        		binderData.setMngInfosDisp(Integer.parseInt(attributes.getValue("Disp")));
        	}
        });
        
        Element eMngInfo = eMngInfos.getChild("http://www.pfu.co.jp/raku2/", "MngInfo");
        eMngInfo.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {        		
        		// A fresh entry for each MngInfo element, so Text text goes to the right one.
        		mngInfo = new BinderReceiveMngInfo();
        		mngInfo.setPos(Integer.parseInt(attributes.getValue("Pos")));
        	}
        });
        eMngInfo.setEndElementListener(new EndElementListener() {
                   @Override
                   public void end() {
                       // Added at the end event, after its Text has run; an entry whose text was
                       // empty is still added, with only its Pos.
                       binderData.addMngInfo(mngInfo);
                   }
        });
        Element eMngInfoText = eMngInfo.getChild("http://www.pfu.co.jp/raku2/", "Text");
        eMngInfoText.setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body))
					mngInfo.setText(body);
			}        	
        });
        
        //Keywd
        Element eKeywds = eBdr.getChild("http://www.pfu.co.jp/raku2/", "Keywds");
        Element eKeywd = eKeywds.getChild("http://www.pfu.co.jp/raku2/", "Keywd");
        eKeywd.setStartElementListener(new StartElementListener() {
        	@Override
        	public void start(Attributes attributes) {        		
        		// A fresh entry for each Keywd element, holding its required integer Num.
        		keywd = new BinderReceiveKeywd();
    			keywd.setNum(Integer.parseInt(attributes.getValue("Num")));
        	}
        });
        eKeywd.setEndElementListener(new EndElementListener() {
                   @Override
                   public void end() {
                	   // Added after its Text child, just as MngInfo entries are.
                	   binderData.addKeywd(keywd);
                   }
        });
        Element eKeywdText = eKeywd.getChild("http://www.pfu.co.jp/raku2/", "Text");
        eKeywdText.setEndTextElementListener(new EndTextElementListener() {
        	@Override
        	public void end(String body) {
        		if (!TextUtils.isEmpty(body))
    				keywd.setText(body);
        	}
        });
        
        //Item
		setElementData(eBdr,"Direct");
		setElementData(eBdr,"MaxPg");
		// Item1 to Item20 each reach their own setter through the name dispatch in setElementData.
		setElementData(eBdr,"Item1");
		setElementData(eBdr,"Item2");
		setElementData(eBdr,"Item3");
		setElementData(eBdr,"Item4");
		setElementData(eBdr,"Item5");
		setElementData(eBdr,"Item6");
		setElementData(eBdr,"Item7");
		setElementData(eBdr,"Item8");
		setElementData(eBdr,"Item9");
		setElementData(eBdr,"Item10");
		setElementData(eBdr,"Item11");
		setElementData(eBdr,"Item12");
		setElementData(eBdr,"Item13");
		setElementData(eBdr,"Item14");
		setElementData(eBdr,"Item15");
		setElementData(eBdr,"Item16");
		setElementData(eBdr,"Item17");
		setElementData(eBdr,"Item18");
		setElementData(eBdr,"Item19");
		setElementData(eBdr,"Item20");
		
		setElementData(eBdr,"ThumbnailName");
		setElementData(eBdr,"ImgQuality");
        setElementData(eBdr,"LibraryName");
        setElementData(eBdr,"CabinetName");
        
        // The Name attribute is stored at start even when absent (as null), and nonempty element
        // text is stored separately at the end.
        Element eStoragetPath = eBdr.getChild("http://www.pfu.co.jp/raku2/", "StoragePath");
        eStoragetPath.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				binderData.setStoragePathName(attributes.getValue("Name"));
			}
		});
        eStoragetPath.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body))
					binderData.setStoragePath(body);
			}
        });
        
        // Handled like StoragePath: Name attribute at start, element text at end.
        Element eLibraryPath = eBdr.getChild("http://www.pfu.co.jp/raku2/", "LibraryPath");
        eLibraryPath.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				binderData.setLibraryPathName(attributes.getValue("Name"));
			}
		});
        eLibraryPath.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body))
					binderData.setLibraryPath(body);
			}
        });
        
        // Handled like StoragePath: Name attribute at start, element text at end.
        Element eCabinetPath = eBdr.getChild("http://www.pfu.co.jp/raku2/", "CabinetPath");
        eCabinetPath.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				binderData.setCabinetPathName(attributes.getValue("Name"));
			}
		});
        eCabinetPath.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body))
					binderData.setCabinetPath(body);
			}
        });
        
        // OrgLocation is matched only inside Bdr/Trash.
        Element eOrgLocation = eBdr.getChild("http://www.pfu.co.jp/raku2/", "Trash")
        		.getChild("http://www.pfu.co.jp/raku2/", "OrgLocation");
        eOrgLocation.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					binderData.setTrashOrgLocation(body);
				}
			}
        });
        
        try
        {
            // Runs every registered listener on this thread and returns when the document ends;
            // any exception, whether IO, SAX or a parseInt failure thrown from a listener, is
            // wrapped with its cause.
            Xml.parse(getInputStream(), Xml.Encoding.UTF_8, eRoot.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        // Fields whose elements were absent or empty keep whatever the new object held when it was
        // created.
        return binderData;
    }
	
	/**
	 * Registers an end-text listener on the named child of element that passes nonempty text to
	 * the matching setter; tagName is final so the anonymous listener can capture it.
	 */
	private void setElementData(Element element,final String tagName)
	{
		Element el = element.getChild("http://www.pfu.co.jp/raku2/", tagName);
		el.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Empty text is ignored, so an empty element neither sets a value nor reaches
				// parseInt.
				if (!TextUtils.isEmpty(body))
				{
					// Layout, Direct, MaxPg and ImgQuality go through parseInt, so non-numeric
					// text in any of them stops the parse; a tag missing from this chain is still
					// registered, but its text is dropped.
					if ("Layout".equals(tagName))
						binderData.setPageSettingsLayout(Integer.parseInt(body));
					else if ("CrtTm".equals(tagName))
						binderData.setCrtTm(body);
					else if ("UpdTm".equals(tagName))
						binderData.setUpdTm(body);
					else if ("Path".equals(tagName))
						binderData.setPath(body);
					else if ("Pswd".equals(tagName))
						binderData.setPswd(body);
					else if ("SyncID".equals(tagName))
						binderData.setSyncID(body);
					else if ("Direct".equals(tagName))
						binderData.setDirect(Integer.parseInt(body));
					else if ("MaxPg".equals(tagName))
						binderData.setMaxPg(Integer.parseInt(body));
					else if ("Item1".equals(tagName))
						binderData.setItem1(body);
					else if ("Item2".equals(tagName))
						binderData.setItem2(body);
					else if ("Item3".equals(tagName))
						binderData.setItem3(body);
					else if ("Item4".equals(tagName))
						binderData.setItem4(body);
					else if ("Item5".equals(tagName))
						binderData.setItem5(body);
					else if ("Item6".equals(tagName))
						binderData.setItem6(body);
					else if ("Item7".equals(tagName))
						binderData.setItem7(body);
					else if ("Item8".equals(tagName))
						binderData.setItem8(body);
					else if ("Item9".equals(tagName))
						binderData.setItem9(body);
					else if ("Item10".equals(tagName))
						binderData.setItem10(body);
					else if ("Item11".equals(tagName))
						binderData.setItem11(body);
					else if ("Item12".equals(tagName))
						binderData.setItem12(body);
					else if ("Item13".equals(tagName))
						binderData.setItem13(body);
					else if ("Item14".equals(tagName))
						binderData.setItem14(body);
					else if ("Item15".equals(tagName))
						binderData.setItem15(body);
					else if ("Item16".equals(tagName))
						binderData.setItem16(body);
					else if ("Item17".equals(tagName))
						binderData.setItem17(body);
					else if ("Item18".equals(tagName))
						binderData.setItem18(body);
					else if ("Item19".equals(tagName))
						binderData.setItem19(body);
					else if ("Item20".equals(tagName))
						binderData.setItem20(body);
					else if ("ThumbnailName".equals(tagName))
						binderData.setThumbnailName(body);
					else if ("ImgQuality".equals(tagName))
						binderData.setImgQuality(Integer.parseInt(body));
					else if ("LibraryName".equals(tagName))
						binderData.setLibraryPath(body);
					else if ("CabinetName".equals(tagName))
						binderData.setCabinetPath(body);
				}
			}
		});
	}
}
