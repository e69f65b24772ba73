/*
 * Parses one address design layout from a JSON object into public fields, image URL maps and two
 * lists of text slots, then serves them to callers and writes them back out as JSON. The
 * constructor runs parseLayoutTemplateJson, which reads the top-level values and then hands the
 * same object to _parseHelper for the image URLs and slots. The raw object is kept so that toJSON,
 * toJSONString, toJSONFile and copy can reuse it. The address2OptionMode flag is the shared
 * switch: getTextSlotByType, getReturningAddressTextSlotList, the background URL getter and
 * toCartJSON use the template_1 slots and the second background when it is set, and the template_0
 * slots and first background otherwise.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.template;

import com.google.gson.Gson;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.repository.PreferencesRepository;

import java.util.ArrayList;
import java.util.HashMap;

import app.security.prefs.JsonFileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDSyleNiaAddressDesignTemplate {
    /**
     * Each image map is keyed by layoutTemplateID and gets at most one entry per parse, so each
     * getter below returns the URL for the current id or null.
     */
    public HashMap<String, String> templatePhotoUriMap = new HashMap<String, String>();
    public HashMap<String, String> templatePhotoFrontUriMap = new HashMap<String, String>();
    public HashMap<String, String> templatePhotoBackgroundUriMap = new HashMap<String, String>();
    public HashMap<String, String> templatePhotoBackgroundUriMap2 = new HashMap<String, String>();
    public String productName;
    public String categoryID;
    public String templateCaption;
    public String layoutTemplateID;
    public String designPAID;
    /**
     * Slots from the "template_0" array of the "text" object.
     */
    public ArrayList<MDSyleNiaAddressDesignTextSlot> textSlotList = new ArrayList<MDSyleNiaAddressDesignTextSlot>();
    /**
     * Slots from the "template_1" array, used while address2OptionMode is on.
     */
    public ArrayList<MDSyleNiaAddressDesignTextSlot> textSlotListWithAddress2Option = new ArrayList<MDSyleNiaAddressDesignTextSlot>();
    public String designID;
    public String optionID;
    /**
     * This flag is never read from the JSON; only the setter and copy() change it.
     */
    public boolean address2OptionMode = false; 
    public int printW;
    public int printH;
    public int webH = 0;
    public int webW = 0;
    /**
     * The exact object given to the constructor; toJSON, toJSONString, toJSONFile and copy() all
     * work from it.
     */
    private JSONObject original_layout = null;
    /**
     * Stays 0 when "ra_contains_color" is absent.
     */
    public int raContainsColor = 0;
    public String xmlPath = "";
    
    public static String TAG = "MDSyleNiaAddressDesignTemplate";
    private static String SIMAGESRC = "ra_url";
    private static String FIMAGESRC = "front_web";
    private static String BIMAGESRC = "background_web";
    private static String BIMAGESRC2 = "background_web_2";
    public static String SDESIGNS = "designs";
    private static String SDESIGNID = "design_id";
    private static String SDESIGNPAID = "design_pa_id";
    private static String SDRADESIGNID = "ra_design_id";
    private static String OPTIONID = "option_id";
    private static String SOVERLAY = "overlay";
    private static String SPHOTO = "photo";
    private static String STEXT = "text";
    private static String SPRODUCTNAME = "product_name";
    private static String SCATEGORYID = "category_id";
    private static String SCAPTION = "caption";
    private static String PRINTW = "print_w";
    private static String PRINTH = "print_h";
    private static String WEBW = "web_w";
    private static String WEBH = "web_h";
    private static String STHUMB = "web_icon";
    private static String SDIECUTS = "die_cuts";
    private static String SDIECUTID = "die_cut_id";
    private static String SIZE = "size";
    private static String COLOR = "color";
    private static String SORIENTATION = "orientation";
    private static String MULTILINE = "multiline";
    private static String MUSTEDIT = "must_edit";
    
    /**
     * LTID also names the template id, and DEFAULTCAPTION and LTW are the keys of each entry
     * written under "text_edit_info".
     */
    public static String LTID = "id";
    public static String LTH = "h";
    public static String LTW = "w";
    public static String LTX = "x";
    public static String LTY = "y";
    public static String LTALIGN = "align";
    public static String LTLEADING = "leading";
    public static String LTKERNING = "kerning";
    public static String LTFONT = "font";
    public static String PANX = "pan_x";
    public static String PANY = "pan_y";
    public static String DEFAULTCAPTION = "txt";
    
    // ------------ Constructors ---------------//
    public MDSyleNiaAddressDesignTemplate(JSONObject _jsonObject) {
        // Every exception is caught inside parsing, so values parsed before a failure keep their
        // values and the rest stay at their defaults.
        parseLayoutTemplateJson(_jsonObject);       
    }
    
    /**
     * Called only from parseLayoutTemplateJson, after layoutTemplateID is already set, so the
     * image maps are keyed by that id.
     */
    private void _parseHelper(JSONObject _sl) {
        try {
            textSlotList.clear();
            if(_sl.opt(LTID) != null) {
                this.layoutTemplateID = _sl.getString(LTID);
            }
            
            if(_sl.opt(SIMAGESRC) != null) {
                String photoSrc = _sl.getString(SIMAGESRC);
                MDResourceHelper.getInstance();
                // Each URL is passed to addDownLoadCacheTask as soon as it is found, so every
                // construction, including each copy(), queues it again.
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(photoSrc, 1);
                // A missing "id" leaves the key null; HashMap accepts a null key, so the getters
                // still find the URL.
                templatePhotoUriMap.put(this.layoutTemplateID, photoSrc);
            }
            
            if(_sl.opt(FIMAGESRC) != null) {
                String photoSrc = _sl.getString(FIMAGESRC);
                MDResourceHelper.getInstance();
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(photoSrc, 1);
                templatePhotoFrontUriMap.put(this.layoutTemplateID, photoSrc);
            }
            
            if(_sl.opt(BIMAGESRC) != null) {
                String photoSrc = _sl.getString(BIMAGESRC);
                MDResourceHelper.getInstance();
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(photoSrc, 1);
                templatePhotoBackgroundUriMap.put(this.layoutTemplateID, photoSrc);
            }
            
            if(_sl.opt(BIMAGESRC2) != null) {
                String photoSrc = _sl.getString(BIMAGESRC2);
                MDResourceHelper.getInstance();
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(photoSrc, 1);
                templatePhotoBackgroundUriMap2.put(this.layoutTemplateID, photoSrc);
            }
            
            {
                // The "text" object holds both slot arrays.
                JSONObject mSlotJsonObj = _sl.optJSONObject(MDSyleNiaAddressDesignTemplate.STEXT);
                // text slots used without the address 2 option
                JSONArray optionArray1 = mSlotJsonObj.optJSONArray("template_0");
                // A missing array leaves its list empty, and getters over that list then return
                // null.
                if (optionArray1 != null) {
                    for (int k = 0; k < optionArray1.length(); k++) {
                        JSONObject slotObj = optionArray1.getJSONObject(k);
                        // Gson fills the slot by matching JSON keys to field names. The raw object
                        // is kept alongside it because MDSyleNiaAddressDesignTextSlot.copy()
                        // clones it.
                        MDSyleNiaAddressDesignTextSlot slot =  new Gson().fromJson(slotObj.toString(), MDSyleNiaAddressDesignTextSlot.class);
                        slot.optionsObject = slotObj;
                        textSlotList.add(slot);
                    }
                }
                // text slots used with the address 2 option
                JSONArray optionArray2 = mSlotJsonObj.optJSONArray("template_1");
                if (optionArray2 != null) {
                    for (int k = 0; k < optionArray2.length(); k++) {
                        JSONObject slotObj = optionArray2.getJSONObject(k);
                        // Same Gson step as for template_0.
                        MDSyleNiaAddressDesignTextSlot slot =  new Gson().fromJson(slotObj.toString(), MDSyleNiaAddressDesignTextSlot.class);
                        slot.optionsObject = slotObj;
                        textSlotListWithAddress2Option.add(slot);
                    }
                }
            }
            
        } catch (Exception e) {
            // An exception ends the remaining steps, so later images or slots stay unset.
            e.printStackTrace();
        }
    }

    private void parseLayoutTemplateJson(JSONObject _jsonObject) {
        try {
            this.templatePhotoUriMap.clear();
            // Stored before anything can throw, so toJSON and copy() still have the layout even
            // when parsing fails.
            original_layout = _jsonObject;

            // opt returns null only for an absent key, so each field is set only when its key
            // exists.
            if(_jsonObject.opt(LTID) != null) {
                this.layoutTemplateID = _jsonObject.getString(LTID);
            }

            //get categoryID info
            if(_jsonObject.opt(SCATEGORYID) != null) {
                categoryID = _jsonObject.getString(SCATEGORYID);
            }

            //get product_name
            if(_jsonObject.opt(SPRODUCTNAME) != null) {
                productName = _jsonObject.getString(SPRODUCTNAME);
            }

            //get caption info
            if(_jsonObject.opt(SCAPTION) != null) {
                templateCaption = _jsonObject.getString(SCAPTION);
            }

            //get designID info
            if(_jsonObject.opt(SDESIGNID) != null) {
                this.designID = _jsonObject.getString(SDESIGNID);
            } else {
                this.designID = this.layoutTemplateID; // no design_id: fall back to the layout template id
            }

            //get designPAID info
            if(_jsonObject.opt(SDESIGNPAID) != null) {
                this.designPAID = _jsonObject.getString(SDESIGNPAID);
            }

            if(_jsonObject.opt("ra_contains_color") != null) {
                // A value that is not numeric makes getInt throw, and the catch then skips every
                // later field and all the slots.
                this.raContainsColor = _jsonObject.getInt("ra_contains_color");
            }

            if(_jsonObject.opt("xml_path") != null) {
                this.xmlPath = _jsonObject.getString("xml_path");
            }
            
            // design print width and height
            this.printW = _jsonObject.optInt(PRINTW);
            this.printH = _jsonObject.optInt(PRINTH);
            
            this.webH = _jsonObject.optInt(WEBH);
            this.webW = _jsonObject.optInt(WEBW);
            
            // optString yields an empty string when "option_id" is absent, never null.
            optionID = _jsonObject.optString(OPTIONID);
            // get lt info
            _parseHelper(_jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public MDSyleNiaAddressDesignTemplate copy(){
    	// The copy re-parses the shared raw object, so it gets fresh slots built from the JSON;
    	// text edited in this instance's slots is not carried over.
    	MDSyleNiaAddressDesignTemplate _template = new MDSyleNiaAddressDesignTemplate(this.original_layout);
    	_template.address2OptionMode = this.address2OptionMode; // copy this flag too
    	return _template;
    }
    
    /**
     * Returns the first ADDRESS2 slot, or null. Outside the option mode both lists are searched,
     * template_0 first; in the mode only the template_1 list is.
     */
    public MDSyleNiaAddressDesignTextSlot getAddress2TextSlot(){
        if(!this.isAddress2OptionMode()){
            // looking in textSlotList
            for(MDSyleNiaAddressDesignTextSlot ts: this.textSlotList){
                if (ts.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2)
                    return ts;
            }
            // looking in textSlotListWithAddress2Option
            for (MDSyleNiaAddressDesignTextSlot ts : this.textSlotListWithAddress2Option) {
                if (ts.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2)
                    return ts;
            }

        }else{
            // looking in textSlotListWithAddress2Option
            for (MDSyleNiaAddressDesignTextSlot ts:this.textSlotListWithAddress2Option) {
                if(ts.getType() == MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE.ADDRESS2)
                    return ts;
            }
        }
        return null;
    }
    
    public String getCaption() {
        return this.templateCaption;
    }

    public String getCategoryID() {
        return this.categoryID;
    }

    public String getHolidaCardTemplateFrontPhotoURL() {
        // Null when the layout had no "front_web".
        if(!templatePhotoFrontUriMap.containsKey(layoutTemplateID))
            return null;
        return templatePhotoFrontUriMap.get(layoutTemplateID);
    }

    /**
     * Picks "background_web_2" in the option mode and "background_web" otherwise; null if that key
     * was absent.
     */
    public String getSyleNiaTemplateBackgroundPhotoURL() {
        if(this.isAddress2OptionMode()) {
            if(!templatePhotoBackgroundUriMap2.containsKey(layoutTemplateID))
                return null;
            return templatePhotoBackgroundUriMap2.get(layoutTemplateID);
        }else{
            if(!templatePhotoBackgroundUriMap.containsKey(layoutTemplateID))
                return null;
            return templatePhotoBackgroundUriMap.get(layoutTemplateID);       
        }
        
    }

    public String getSyleNiaTemplatePhotoURL() {
        if(!templatePhotoUriMap.containsKey(layoutTemplateID))
            return null;
        return templatePhotoUriMap.get(layoutTemplateID);
    }
    
    public String getOptionID() {
        
        return optionID;
    }

    public String getProductName() {
        return this.productName;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by this template.
     */
    public ArrayList<MDSyleNiaAddressDesignTextSlot> getReturningAddressTextSlotList() {
        if (this.isAddress2OptionMode())
            return this.textSlotListWithAddress2Option;
        else
            return this.textSlotList;
    }

    public String getTemplateID() {
        return this.layoutTemplateID;
    }

    /**
     * Only the list for the current mode is searched, and the first slot whose caption maps to
     * _type wins.
     */
    public MDSyleNiaAddressDesignTextSlot getTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE _type) {
    	if (this.isAddress2OptionMode()) {
            for(MDSyleNiaAddressDesignTextSlot ts:this.textSlotListWithAddress2Option) {
                if(ts.getType() == _type)
                    return ts;
            }
        } else {
        	for(MDSyleNiaAddressDesignTextSlot ts:this.textSlotList) {
                if(ts.getType() == _type)
                    return ts;
            } 
        }
        return null;
    }

    public ArrayList<MDSyleNiaAddressDesignTextSlot> getTextSlotList() {
        return this.textSlotList;
    }

    public int getWebH() {
        return this.webH;
    }

    public int getWebW() {
        return this.webW;
    }
    
    public boolean isAddress2OptionMode() {
        return this.address2OptionMode;
    }

    public void setAddress2OptionMode(boolean option) {
        this.address2OptionMode = option;
    }

    /**
     * Builds a new object rather than editing the raw layout. The product name comes from
     * PreferencesRepository, not from productName, and designID is written under both "design_id"
     * and "ra_design_id". Under org.json a null value removes its key, so an unset designPAID is
     * left out.
     */
    public JSONObject toCartJSON() {
        try {
            JSONObject layoutObj = new JSONObject();
            layoutObj.put(LTID, this.layoutTemplateID);
            layoutObj.put(SCATEGORYID, this.categoryID);
            layoutObj.put(SPRODUCTNAME, PreferencesRepository.getNameForRA());
            layoutObj.put(SDESIGNID, this.designID);
            layoutObj.put(SDRADESIGNID, this.designID);
            layoutObj.put(SDESIGNPAID, this.designPAID);
            layoutObj.put(OPTIONID, this.optionID);
            layoutObj.put("ra_contains_color", this.raContainsColor);
            layoutObj.put("xml_path", this.xmlPath);

            JSONObject textEditInfo = new JSONObject();


            // This local hides the textSlotList field and picks the list for the current mode.
            ArrayList<MDSyleNiaAddressDesignTextSlot> textSlotList = this.isAddress2OptionMode() ? this.textSlotListWithAddress2Option : this.textSlotList;
            for (MDSyleNiaAddressDesignTextSlot slot : textSlotList) {
                JSONObject slotObj = new JSONObject();
                JSONObject slotObjTemp = new JSONObject();
                slotObjTemp.put(MDSyleNiaAddressDesignTemplate.DEFAULTCAPTION, slot.txt);
                slotObjTemp.put(MDSyleNiaAddressDesignTemplate.LTW, slot.finalWidth);
                // Entries are keyed by caption, so two slots with the same caption leave only the
                // later one. Example: two "Name" slots with txt "A" then "B" give "Name" → txt
                // "B".
                textEditInfo.put(slot.caption, slotObjTemp);
            }
            layoutObj.put("text_edit_info", textEditInfo);


            return layoutObj;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException gives null in place of a partial object.
            return null;
        }
    }

    public JSONObject toJSON() {
        // Returns the stored object itself, so a caller's changes to it also reach what copy()
        // parses.
        if(this.original_layout == null)
            return null;
        return this.original_layout;
    }

    public void toJSONFile(String filePath) {
        JsonFileReader.saveJSONToFile(filePath, this.original_layout);
    }

    public String toJSONString() {
        if(this.original_layout == null)
            return null;
        return this.original_layout.toString();
    }
    
    /**
     * Searches only textSlotList, whatever the mode, and changes at most the first slot of the
     * given type.
     */
    public void updateTextSlotByType(MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE _type, MDSyleNiaAddressDesignTextSlot _slot){
        for(MDSyleNiaAddressDesignTextSlot ts:this.textSlotList){
            if(ts.getType() != _type)
                continue;
            // Text that differs only in case counts as equal and is not written. Example: "Main
            // St" against "MAIN ST" leaves "Main St".
            if(ts.txt.compareToIgnoreCase(_slot.txt) == 0)
                break;
            else{
                ts.txt = _slot.txt;
                break;
            }
        }
    }
}
