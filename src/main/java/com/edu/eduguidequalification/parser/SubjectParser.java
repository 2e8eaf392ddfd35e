/*
 * Reads and writes question records (SubjectData) as XML files in two layouts. PullParseXML reads,
 * and addDataInfo writes, a document of panel elements, each wrapping a topicinfo whose first
 * attribute is the record id. insertInfoSucess, delInfoSucess and updateInfoSucess instead load a
 * whole file with DOM and add, remove or edit a SubjectData element. They then pass the tree to
 * doc2XmlFile, which overwrites the file. Errors are caught and printed, so callers only ever see
 * null, false or a partial list.
 */
package com.edu.eduguidequalification.parser;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.edu.eduguidequalification.data.SubjectData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SubjectParser {
	/**
	 * Log output appears under SubjectData's logger name, not under this class's name.
	 */
	private static Logger LOG = LoggerFactory.getLogger(SubjectData.class);
	/**
	 * A timestamp fixed when the parser is built, 14 digits running from year to second. Every
	 * insert and update by the same instance stamps this same value into the ID attribute, so a
	 * fresh stamp needs a new parser.
	 */
	public String sysdate;

	/**
	 * 构造函数
	 */
	@SuppressLint("SimpleDateFormat")
	public SubjectParser() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		sysdate = formatter.format(curDate);
	}

	/**
	 * pull解析XML
	 * 
	 * @return SubjectData列表
	 */
	public List<SubjectData> PullParseXML(InputStream in) {
		LOG.trace("Start PullParseXML");
		// Stays null until START_DOCUMENT creates the list, so a stream that fails before that
		// event returns null.
		List<SubjectData> proInfos = null;
		SubjectData proInfo = null;

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(in, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			// Each record is built across several events: a topicinfo start tag creates it and
			// reads its id, the field tags fill it, and the closing panel tag adds it. For
			// example, a panel holding topicinfo ID 7 with serverId 12 and type 1 yields one
			// SubjectData with id 7, serverId 12 and type 1. Tags with any other name are passed
			// over.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for events that are not tags, and equals simply returns false
				// for null.
				String nodeName = xmlPullParser.getName();
				try {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						proInfos = new ArrayList<SubjectData>();
						break;
					case XmlPullParser.START_TAG:
						if ("topicinfo".equals(nodeName)) {
							proInfo = new SubjectData();
							// Takes the first attribute whatever its name. The id must be an
							// integer, otherwise the whole parse returns null.
							proInfo.setId(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
						} else if ("serverId".equals(nodeName)) {
							// Field tags write into proInfo, so they must come after a topicinfo
							// start tag within the same panel. nextText leaves the parser on the
							// field's end tag and the next() below steps past it, so leaf end tags
							// never reach the END_TAG case.
							proInfo.setServerId(Integer.parseInt(xmlPullParser.nextText()));
						} else if ("type".equals(nodeName)) {
							proInfo.setType(Integer.parseInt(xmlPullParser.nextText()));
						} else if ("question".equals(nodeName)) {
							proInfo.setQuestion(xmlPullParser.nextText());
						} else if ("option".equals(nodeName)) {
							proInfo.setOption(xmlPullParser.nextText());
						} else if ("answer".equals(nodeName)) {
							proInfo.setAnswer(xmlPullParser.nextText());
						} else if ("practiceUanswer".equals(nodeName)) {
							proInfo.setPracticeUanswer(xmlPullParser.nextText());
						} else if ("testUanswer".equals(nodeName)) {
							proInfo.setTestUanswer(xmlPullParser.nextText());
						} else if ("analysis".equals(nodeName)) {
							proInfo.setAnalysis(xmlPullParser.nextText());
						} else if ("isCorrect".equals(nodeName)) {
							proInfo.setIsCorrect(Integer.parseInt(xmlPullParser.nextText()));
						} else if ("isCollect".equals(nodeName)) {
							proInfo.setIsCollect(Integer.parseInt(xmlPullParser.nextText()));
						} else if ("chapterId".equals(nodeName)) {
							proInfo.setChapterId(Integer.parseInt(xmlPullParser.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						// Records are committed on the panel end tag rather than on topicinfo's,
						// so a topicinfo outside any panel is never added.
						if ("panel".equals(nodeName)) {
							proInfos.add(proInfo);
							proInfo = null;
						}
						break;
					}
					eventType = xmlPullParser.next();

				} catch (NumberFormatException e) {
					e.printStackTrace();
					proInfos = null;
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		LOG.trace("End PullParseXML");
		return proInfos;
	}

	/**
	 * 向XML文件插入一条记录
	 * 
	 * @return 是否成功
	 */
	public boolean insertInfoSucess(String filePath, SubjectData panelInfo) {
		boolean falge;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The file must already exist and parse with a root element, since the new element is
			// appended under that root. A missing file or bad XML raises IOException or
			// SAXException, and the method returns false.
			Document doc = db.parse(new File(filePath));
			// 生成节点
			Element eltpanel = doc.createElement("SubjectData");
			// These records use a SubjectData element with an ID child, a different layout from
			// the panel and topicinfo one that PullParseXML reads and addDataInfo writes.
			Element eltId = doc.createElement("ID");
			Element eltServerId = doc.createElement("serverId");
			Element eltType = doc.createElement("type");
			Element eltQues = doc.createElement("question");
			Element eltOption = doc.createElement("option");
			Element eltAnswer = doc.createElement("answer");
			Element eltPracticeUanswer = doc.createElement("practiceUanswer");
			Element eltTestUanswer = doc.createElement("testUanswer");
			Element eltAnalysis = doc.createElement("analysis");
			Element eltIsCorrect = doc.createElement("isCorrect");
			Element eltIsCollect = doc.createElement("isCollect");
			Element eltChapterId = doc.createElement("chapterId");
			// 生成节点值
			Attr attr = doc.createAttribute("ID");
			// The ID attribute takes the parser's creation timestamp while the ID child keeps the
			// record's own id, so the two values differ.
			attr.setValue(sysdate);
			Text txtId = doc.createTextNode(String.valueOf(panelInfo.getId()));
			Text txtServerId = doc.createTextNode(String.valueOf(panelInfo.getServerId()));
			Text txtType = doc.createTextNode(String.valueOf(panelInfo.getType()));
			Text txtQues = doc.createTextNode(panelInfo.getQuestion());
			Text txtOption = doc.createTextNode(panelInfo.getOption());
			Text txtAnswer = doc.createTextNode(panelInfo.getAnswer());
			Text txtPracticeUanswer = doc.createTextNode(panelInfo.getPracticeUanswer());
			Text txtTestUanswer = doc.createTextNode(panelInfo.getTestUanswer());
			Text txtAnalysis = doc.createTextNode(panelInfo.getAnalysis());
			Text txtIsCorrect = doc.createTextNode(String.valueOf(panelInfo.getIsCorrect()));
			Text txtIsCollect = doc.createTextNode(String.valueOf(panelInfo.getIsCollect()));
			Text txtChapterId = doc.createTextNode(String.valueOf(panelInfo.getChapterId()));
			// 关联节点和节点值
			eltId.appendChild(txtId);
			eltServerId.appendChild(txtServerId);
			eltType.appendChild(txtType);
			eltQues.appendChild(txtQues);
			eltOption.appendChild(txtOption);
			eltAnswer.appendChild(txtAnswer);
			eltPracticeUanswer.appendChild(txtPracticeUanswer);
			eltTestUanswer.appendChild(txtTestUanswer);
			eltAnalysis.appendChild(txtAnalysis);
			// Attaching children before the last three get their text still works, because DOM
			// nodes are shared references and text added later ends up inside the attached
			// children. The array order fixes the order of children in the file.
			for (Element elt : new Element[] { eltId, eltServerId, eltType, eltQues, eltOption, eltAnswer, eltPracticeUanswer,
					eltTestUanswer, eltAnalysis, eltIsCorrect, eltIsCollect, eltChapterId }) {
				eltpanel.appendChild(elt);
			}
			eltIsCorrect.appendChild(txtIsCorrect);
			eltIsCollect.appendChild(txtIsCollect);
			eltChapterId.appendChild(txtChapterId);

			// 关联KeyValue
			eltpanel.setAttributeNode(attr);
			// root节点
			Element eltRoot = doc.getDocumentElement();
			eltRoot.appendChild(eltpanel);
			// Writes the whole modified tree back over the same file, and that write's result
			// becomes this method's result.
			falge = doc2XmlFile(doc, filePath);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			falge = false;
		} catch (SAXException e) {
			e.printStackTrace();
			falge = false;
		} catch (IOException e) {
			e.printStackTrace();
			falge = false;
		}

		return falge;
	}

	/**
	 * 删除XML文件中的一条记录
	 * 
	 * @return 是否成功
	 */
	public boolean delInfoSucess(int possition, String filePath) {
		// Starts false, so every caught failure returns false without assigning it.
		boolean falge = false;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(filePath));
			// 获取需要删除的元素
			NodeList nl = doc.getElementsByTagName("SubjectData");
			// possition is a 0-based index over every SubjectData element in document order and
			// must be below their count. For example, 0 removes the first such element found,
			// wherever it is nested.
			Node nodeDel = nl.item(possition);
			// Removing through the parent works at any depth, since getElementsByTagName searches
			// the whole tree.
			nodeDel.getParentNode().removeChild(nodeDel);
			falge = doc2XmlFile(doc, filePath);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return falge;
	}

	/**
	 * 修改XML文件中的一条记录
	 * 
	 * @param panelInfo
	 * @return 是否成功
	 */
	public boolean updateInfoSucess(int posstion, String filename, SubjectData panelInfo) {
		boolean falge;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(filename));
			NodeList nl = doc.getElementsByTagName("SubjectData");
			// Uses the same 0-based index over all SubjectData elements as delInfoSucess. The
			// chosen element must already contain each child tag below, as insertInfoSucess
			// creates them.
			Element eltChg = (Element) nl.item(posstion);
			// 更新ID属性及各子节点的值
			eltChg.setAttribute("ID", sysdate);
			// item(0) takes the first descendant with that tag name, and setTextContent replaces
			// all of its existing text.
			eltChg.getElementsByTagName("serverId").item(0)
					.setTextContent(String.valueOf(panelInfo.getServerId()));
			eltChg.getElementsByTagName("type").item(0)
					.setTextContent(String.valueOf(panelInfo.getType()));
			eltChg.getElementsByTagName("question").item(0)
					.setTextContent(panelInfo.getQuestion());
			eltChg.getElementsByTagName("option").item(0)
					.setTextContent(panelInfo.getOption());
			eltChg.getElementsByTagName("answer").item(0)
					.setTextContent(panelInfo.getAnswer());
			eltChg.getElementsByTagName("practiceUanswer").item(0)
					.setTextContent(panelInfo.getPracticeUanswer());
			eltChg.getElementsByTagName("testUanswer").item(0)
					.setTextContent(panelInfo.getTestUanswer());
			eltChg.getElementsByTagName("analysis").item(0)
					.setTextContent(panelInfo.getAnalysis());
			eltChg.getElementsByTagName("isCorrect").item(0)
					.setTextContent(String.valueOf(panelInfo.getIsCorrect()));
			eltChg.getElementsByTagName("isCollect").item(0)
					.setTextContent(String.valueOf(panelInfo.getIsCollect()));
			eltChg.getElementsByTagName("chapterId").item(0)
					.setTextContent(String.valueOf(panelInfo.getChapterId()));
			falge = doc2XmlFile(doc, filename);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			falge = false;
		} catch (SAXException e) {
			e.printStackTrace();
			falge = false;
		} catch (IOException e) {
			e.printStackTrace();
			falge = false;
		}
		return falge;
	}

	/**
	 * 将Document写入XML文件
	 * 
	 * @return 是否成功
	 */
	public boolean doc2XmlFile(Document document, String filename) {
		// Starts true and turns false on any exception from the transformer, including a failure
		// to write the file.
		boolean flag = true;
		try {
			// 创建transformerFactory对象
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// 创建 Transformer对象
			Transformer transformer = tFactory.newTransformer();
			// 使用Transformer的transform()方法将DOM
			// 树转换成XML
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			DOMSource source = new DOMSource(document);
			// 将生成的xml文件保存
			StreamResult result = new StreamResult(new File(filename));
			// Overwrites the file with the full tree. Only the encoding is set, so the output
			// carries no added indentation.
			transformer.transform(source, result);
		} catch (Exception ex) {
			flag = false;
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * 将列表序列化为XML并写入文件
	 * 
	 * @return XML字符串
	 */
	public String addDataInfo(List<SubjectData> infoList, File filepath) {
		LOG.trace("Start addDataInfo");
		XmlSerializer serializer = Xml.newSerializer();
		// The whole document is built in memory first, so an exception during serialization
		// returns null before the file is opened and leaves the file unchanged.
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag("", "document");
			// An empty list still writes a file holding an empty document element.
			for (SubjectData info : infoList) {
				serializer.startTag("", "panel");
				serializer.startTag("", "topicinfo");
				// The id goes on topicinfo as an attribute because PullParseXML reads it from
				// topicinfo's first attribute. Adding another attribute ahead of it would change
				// what is read back.
				serializer.attribute(null, "ID", String.valueOf(info.getId()));
				serializer.startTag("", "serverId");
				serializer.text(String.valueOf(info.getServerId()));
				serializer.endTag("", "serverId");
				serializer.startTag("", "type");
				serializer.text(String.valueOf(info.getType()));
				serializer.endTag("", "type");
				serializer.startTag("", "question");
				// A null text field may make the serializer throw; the catch below then skips the
				// file write and returns null.
				serializer.text(info.getQuestion());
				serializer.endTag("", "question");
				serializer.startTag("", "option");
				serializer.text(info.getOption());
				serializer.endTag("", "option");
				serializer.startTag("", "answer");
				serializer.text(info.getAnswer());
				serializer.endTag("", "answer");
				serializer.startTag("", "practiceUanswer");
				serializer.text(info.getPracticeUanswer());
				serializer.endTag("", "practiceUanswer");
				serializer.startTag("", "testUanswer");
				serializer.text(info.getTestUanswer());
				serializer.endTag("", "testUanswer");
				serializer.startTag("", "analysis");
				serializer.text(info.getAnalysis());
				serializer.endTag("", "analysis");
				serializer.startTag("", "isCorrect");
				serializer.text(String.valueOf(info.getIsCorrect()));
				serializer.endTag("", "isCorrect");
				serializer.startTag("", "isCollect");
				serializer.text(String.valueOf(info.getIsCollect()));
				serializer.endTag("", "isCollect");
				serializer.startTag("", "chapterId");
				serializer.text(String.valueOf(info.getChapterId()));
				serializer.endTag("", "chapterId");
				serializer.endTag("", "topicinfo");
				serializer.endTag("", "panel");
			}
			serializer.endTag("", "document");
			serializer.endDocument();
			// Opening the stream truncates the file, so a failure from this point on leaves it
			// empty or partly written and still returns null.
			FileOutputStream fos = new FileOutputStream(filepath);
			try {
				fos.write(writer.toString().getBytes());
			} finally {
				// Closing in finally releases the file even when write throws, and that exception
				// then reaches the outer catch.
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		LOG.trace("End addDataInfo");
		// Returns the same XML text that was written to the file.
		return writer.toString();
	}
}
