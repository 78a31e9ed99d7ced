/*
 * Reads a configuration XML asset and loads its entries into ConfigUtils. Each <string name=...>
 * becomes a single value, and each <string-array name=...> becomes a list of its <item> texts.
 * parseConfigXml takes the asset name from EncryptUtils, getXmlContent reads the whole asset as
 * UTF-8 text, and parseXml walks that text with a pull parser. The raw text is kept in
 * sXmlOriginalContent. A missing asset gives empty text and only a debug log, and a parse error
 * stops the walk but keeps the entries added before it.
 */
package com.renrovan.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.error.ErrorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
    /**
     * 配置xml的原始内容
     */
    public static String sXmlOriginalContent = "";

    public static void parseConfigXml(Context context) {
        // Needs a Context whose resources can open the asset named by
        // EncryptUtils.getConfigXmlName().
        parseXml(getXmlContent(context, EncryptUtils.getConfigXmlName()));
    }

    private static void parseXml(String xmlContent) {
        // Empty text, including the result of an unreadable asset, returns before ConfigUtils is
        // touched.
        if (TextUtils.isEmpty(xmlContent)) {
            LogUtil.d(LogType.DEBUG, ConstantUtils.LOG_TAG, "x c is empty");
            return;
        }

        StringReader reader = null;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            if (xmlContent.contains("resources")) {
                reader = new StringReader(xmlContent);
                xmlParser.setInput(reader);
                // Keeps the text that was handed to the parser.
                sXmlOriginalContent = xmlContent;
            }
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // string
                        if (("string").equalsIgnoreCase(xmlParser.getName())
                                && "name".equalsIgnoreCase(xmlParser.getAttributeName(0))) {
                            // nextText returns the element text and leaves the parser on
                            // </string>, so next() at the loop's end moves past it. For example,
                            // <string name="a">b</string> adds a -> b.
                            ConfigUtils.getInstance().addValue(xmlParser.getAttributeValue(0), xmlParser.nextText());
                        }
                        // Strings解析StringArray
                        if ("string-array".equalsIgnoreCase(xmlParser.getName())
                                && "name".equalsIgnoreCase(xmlParser.getAttributeName(0))) {
                            String keyStr = xmlParser.getAttributeValue(0);
                            // When the name is empty the array is not collected, and the parser
                            // carries on through its children in the outer loop.
                            if (!TextUtils.isEmpty(keyStr)) {
                                ArrayList<String> arrays = new ArrayList<>();
                                // 移动到第一个<item>
                                xmlParser.nextTag();
                                while (true) {
                                    if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                                        if ("item".equalsIgnoreCase(xmlParser.getName())) {
                                            // Leaves the parser on </item>; the nextTag call below
                                            // then reaches the next <item> or </string-array>.
                                            arrays.add(xmlParser.nextText());
                                        }
                                        // 跳到下一个<item>或</string-array>
                                        xmlParser.nextTag();
                                    } else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
                                        if ("string-array".equalsIgnoreCase(xmlParser.getName())) {
                                            // For example, <string-array
                                            // name="k"><item>x</item><item>y</item></string-array>
                                            // adds k -> [x, y].
                                            ConfigUtils.getInstance().addConfigArrays(keyStr, arrays);
                                            // Leaves only the inner while loop. The parser is left
                                            // on </string-array>, and the switch's break plus
                                            // next() then continue after the array.
                                            break;
                                        }
                                        // 跳到下一个标签
                                        xmlParser.nextTag();
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                event = xmlParser.next();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        } finally {
            // A reader is created only when the content was handed to the parser, hence the null
            // check.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        }
    }

    /**
     * 获取xml字符串
     *
     * @return xml内容
     */
    private static String getXmlContent(Context context, String codeName) {
        // Exceptions are dropped silently, so any read failure returns the empty string.
        String fileContent = "";
        // 读取内容
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream isTempName = assetManager.open(codeName);
            byte[] buffer = new byte[isTempName.available()];
            isTempName.read(buffer);
            fileContent = new String(buffer, "UTF-8");
            isTempName.close();
        } catch (Exception e) {
        }
        return fileContent;
    }
}
