/*
 * Builds the ControlConfig for one activity from the bundled asset config/commonConfig.xml using a
 * pull parser. Each <config> start tag turns a flag on or off by comparing its first attribute
 * with the requested name. Item tags are read into the current ControlConfigItem only while that
 * flag is on. Each item is added to a local list when its </configItem> closes, and that list is
 * copied into the result when the matching </config> closes. If no config matches, a new, unfilled
 * ControlConfig is returned.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.util.Xml;

import com.valnetec.android.sco.entity.ControlConfig;
import com.valnetec.android.sco.entity.ControlConfigItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理控制参数xml文件解析的工具
 */

public class XmlToControlConfigParser {

    /**
     * 根据传入的activity的名称，来解析配置文件中对应的配置项
     *
     * @param activityName activity的名字。比如传入一个TestActivity，那就传入"TestActivity"
     */
    public static ControlConfig parse(final Context context,final String activityName) {
        // Created before the try so it is returned even when opening or parsing throws; any fields
        // set before the exception stay set.
        final ControlConfig controlConfig = new ControlConfig();
        InputStream inputStream = null;
        try {
            // 打开配置文件
            inputStream= context.getAssets().open("config/commonConfig.xml");
            // Replaced at each <configItem> start tag; the value cases below write into whichever
            // item is current, so those tags are expected inside a configItem.
            ControlConfigItem controlConfigItem = null;
            List<ControlConfigItem> controlConfigItemList = new ArrayList<ControlConfigItem>();

            // 初始化解析工具 做pull解析
            XmlPullParser xmlPullParser = Xml.newPullParser();

            // 设置进去开始解析
            xmlPullParser.setInput(inputStream, "UTF-8");
            // The parser starts at START_DOCUMENT; the loop acts only on START_TAG and END_TAG
            // events.
            int eventType = xmlPullParser.getEventType();
            // 如果这个activity是需要解析的，这个值就会改成true
            boolean isNeed = false;

            // 逐个节点解析，直到文档结束
            while ( eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        String startTagName= xmlPullParser.getName();

                        // Attributes are read by position, not by name: index 0 is compared with
                        // activityName and stored, index 1 goes to setCmd, and index 2 is parsed
                        // with Integer.valueOf. A non-numeric third attribute therefore throws and
                        // ends the whole parse through the catch below.
                        if (startTagName.equals("config") && xmlPullParser.getAttributeValue(0).equals(activityName)){
                            controlConfig.setActivityName(xmlPullParser.getAttributeValue(0));
                            controlConfig.setCmd(xmlPullParser.getAttributeValue(1));
                            controlConfig.setRequestCode(Integer.valueOf(xmlPullParser.getAttributeValue(2)));
                            isNeed = true;
                        }else if (startTagName.equals("config") && !xmlPullParser.getAttributeValue(0).equals(activityName)){
                            // A later config for another activity switches collection off, so only
                            // children of the matching config block are read.
                            isNeed = false;
                        }

                        // This also runs for the config tag itself, but "config" matches no case
                        // below, so nothing happens for it.
                        if (isNeed == true){
                            switch (xmlPullParser.getName()){
                                case "configItem":
                                    controlConfigItem = new ControlConfigItem();
                                    break;
                                case "name":
                                    // Each value case moves one event forward to the text inside
                                    // the element and reads it; the outer loop's next() then
                                    // reaches that element's end tag.
                                    xmlPullParser.next();
                                    controlConfigItem.setName(xmlPullParser.getText());
                                    break;
                                case "code":
                                    xmlPullParser.next();
                                    controlConfigItem.setCode(xmlPullParser.getText());
                                    break;
                                case "type":
                                    xmlPullParser.next();
                                    controlConfigItem.setType(xmlPullParser.getText());
                                    break;
                                case "typeValue":
                                    xmlPullParser.next();
                                    controlConfigItem.setTypeValue(xmlPullParser.getText());
                                    break;
                                case "enable":
                                    xmlPullParser.next();
                                    // Boolean.parseBoolean returns true only for "true" in any
                                    // letter case: "TRUE" gives true, while "1" or "yes" give
                                    // false.
                                    controlConfigItem.setEnable(Boolean.parseBoolean(xmlPullParser.getText()));
                                    break;
                                case "enNull":
                                    xmlPullParser.next();
                                    controlConfigItem.setEnNull(Boolean.parseBoolean(xmlPullParser.getText()));
                                    break;
                                case "split":
                                    xmlPullParser.next();
                                    controlConfigItem.setSplit(xmlPullParser.getText());
                                    break;
                                case "toSubCode":
                                    xmlPullParser.next();
                                    controlConfigItem.setToSubCode(xmlPullParser.getText());
                                    break;
                                case "tableName":
                                    xmlPullParser.next();
                                    controlConfigItem.setTableName(xmlPullParser.getText());
                                    break;
                                case "showColumn":
                                    xmlPullParser.next();
                                    controlConfigItem.setShowColumn(xmlPullParser.getText());
                                    break;
                                case "valueColumn":
                                    xmlPullParser.next();
                                    controlConfigItem.setValueColumn(xmlPullParser.getText());
                                    break;
                                case "isMultiple":
                                    xmlPullParser.next();
                                    controlConfigItem.setIsMultiple(Boolean.parseBoolean(xmlPullParser.getText()));
                                    break;
                                case "filterCode":
                                    xmlPullParser.next();
                                    controlConfigItem.setFilterCode(xmlPullParser.getText());
                                    break;
                                case "filterAbout":
                                    xmlPullParser.next();
                                    controlConfigItem.setFilterAbout(xmlPullParser.getText());
                                    break;
                                case "valueType":
                                    xmlPullParser.next();
                                    controlConfigItem.setValueType(xmlPullParser.getText());
                                    break;
                                case "nameList":
                                    xmlPullParser.next();
                                    controlConfigItem.setNameList(xmlPullParser.getText());
                                    break;
                                case "valueList":
                                    xmlPullParser.next();
                                    controlConfigItem.setValueList(xmlPullParser.getText());
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( xmlPullParser.getName().equals("configItem") && isNeed == true) {
                            // A fresh object is created at the next configItem start, so list
                            // entries do not share state.
                            controlConfigItemList.add(controlConfigItem);
                        }else if( xmlPullParser.getName().equals("config") && isNeed == true) {
                            // Adds to the list returned by getControlConfigItemList instead of
                            // replacing it, so that list must be non-null and mutable.
                            controlConfig.getControlConfigItemList().addAll(controlConfigItemList);
                        }
                        break;
                }
                // 下一个节点
                eventType = xmlPullParser.next();
            }
        }catch(Exception e){

        }finally {
            // The stream is closed after both success and failure; an IOException from close is
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return controlConfig;
    }

}
