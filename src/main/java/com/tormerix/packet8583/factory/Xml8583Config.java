/*
 * Reads the asset "packet8583.xml" with a SAX parser and builds an IsoPackage from it.
 * Xml8583Handler collects the field definitions under the ISO8583Config root element and the
 * root's compress attribute. Once parsing ends, both are copied into the package.
 */
package com.tormerix.packet8583.factory;

import android.content.Context;
import android.util.Log;

import com.tormerix.packet8583.model.IsoPackage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 读xml文件，将配置文件读成IsoPackage对象
 */
public class Xml8583Config {
	public static String TAG = "Xml8583Config";

	/**
	 * Root element name passed to the handler; only field elements inside this element are
	 * collected.
	 */
	public String ISO8583CONFIG = "ISO8583Config";
	public static String FIELD = "field";

	private Context context;

	public Xml8583Config(Context context) {
		this.context = context;
	}

	/**
	 * 读8583xml配置 文件的方法
	 * 
	 * @return IsoPackage 返回从xml文件读出来的值
	 */
	public IsoPackage readXml8583Bean() {
		Log.d(TAG, "readXml8583Bean");
		IsoPackage ipk = new IsoPackage();
		InputStream fis = null;
		try {
			fis = context.getResources().getAssets().open("packet8583.xml");
			Xml8583Handler handler = new Xml8583Handler(ISO8583CONFIG);
			// 获得解析器工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 获得解析器
			SAXParser parse = factory.newSAXParser();
			// 获得xml的解析器
			XMLReader reader = parse.getXMLReader();
			// 注册xml解析器类实例
			reader.setContentHandler(handler);
			// 开始解析
			reader.parse(new InputSource(new InputStreamReader(fis, "UTF-8")));
			// The package is new here, so it ends up holding only the parsed fields, in document
			// order.
			ipk.clear();
			ipk.addAll(handler.getFields());
			ipk.setCompress(handler.getIfcompress());
			Log.d(TAG, "读取8583XML配置数据为：" + ipk.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing means callers never get a partly filled package, and the finally block
			// still closes the asset stream.
			throw new IllegalStateException("读取8583XML配置失败", e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ipk;
	}

}
