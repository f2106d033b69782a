/*
 * Turns the field elements of an ISO 8583 configuration into IsoField objects. Opening the
 * configured root element records its compress attribute and turns collection on; closing it turns
 * collection off, so field elements outside the root are ignored. The caller reads the collected
 * fields and the compress value through the getters after parsing.
 */
package com.tormerix.packet8583.factory;

import android.util.Log;

import com.tormerix.language.LanguageUtils;
import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.model.IsoField;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 8583的xml解析类，根据传入的根节点，解析该xml根节点所包含的id，type，length，align，lengthType等信息
 */
public class Xml8583Handler extends DefaultHandler {
	private static final String TAG = "Xml8583Handler";
	private LinkedList<IsoField> fields = new LinkedList<IsoField>();
	private String ifcompress = "";
	/**
	 * True only between the start and end tags of the root element; gates field collection.
	 */
	private boolean CollectFields = false;
	private String rootElement = "ISO8583Config";

	public Xml8583Handler(String rootElement) {
		super();
		this.rootElement = rootElement;
	}

	// xml解析结束节点标签
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (rootElement.equals(qName)) {
			CollectFields = false;
			Log.d(TAG, ">>>>结束取[" + qName + "]field数据");
		}
	}

	// xml解析开始节点标签
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException, Packet8583Exception {
		Log.d(TAG, "startElement: uri= " + uri + " localName = " + localName + " qName = " + qName);
		if (rootElement.equals(qName)) {
			// SAX returns null for an absent attribute, so ifcompress becomes null rather than
			// staying "" when the root has no compress attribute.
			setIfcompress(attributes.getValue("compress"));
			Log.d(TAG, "ifcompress = " + ifcompress);
			Log.d(TAG, ">>>>开始取[" + qName + "]field数据");
			CollectFields = true;
		} else if (Xml8583Config.FIELD.equals(qName)) {
			if (CollectFields) {
				IsoField field = new IsoField();
				if (attributes.getValue("id") != null) {
					field.setId(attributes.getValue("id"));
				} else {
					// A field without id or type aborts the whole parse; Xml8583Config wraps this
					// in an IllegalStateException.
					throw new Packet8583Exception(LanguageUtils.getInstanse().getLanguageString("8583配置文件错误", "8583 configuration file error"));
				}
				if (attributes.getValue("type") != null) {
					field.setType(attributes.getValue("type"));
				} else {
					throw new Packet8583Exception(LanguageUtils.getInstanse().getLanguageString("8583配置文件错误", "8583 configuration file error"));
				}
				if (attributes.getValue("length") != null) {
					// A non-numeric length such as "2a" makes parseInt throw
					// NumberFormatException, which also aborts the parse.
					field.setLength(Integer.parseInt(attributes.getValue("length")));
				}
				if (attributes.getValue("align") != null) {
					field.setAlign(attributes.getValue("align"));
				}
				if (attributes.getValue("lengthType") != null) {
					field.setLengthType(attributes.getValue("lengthType"));
				}
				// Fields are appended in document order, so the list follows the XML, not the id
				// values.
				fields.add(field);
				Log.d(TAG, "获取field = " + field.toString());
			}
		}
	}

	public LinkedList<IsoField> getFields() {
		return fields;
	}

	public void setFields(LinkedList<IsoField> fields) {
		this.fields = fields;
	}

	public String getIfcompress() {
		return ifcompress;
	}

	public void setIfcompress(String ifcompress) {
		this.ifcompress = ifcompress;
	}

}
