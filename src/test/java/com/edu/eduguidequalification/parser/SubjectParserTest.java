package com.edu.eduguidequalification.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.edu.eduguidequalification.data.SubjectData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** SubjectParser's calls, each on a file of the form it handles. */
@RunWith(RobolectricTestRunner.class)
public class SubjectParserTest {
	private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

	@Test
	public void readsWritesAddsChangesAndRemovesRecords() throws Exception {
		SubjectParser parser = new SubjectParser();
		File list = new File(dir, "list.xml");
		String xml = parser.addDataInfo(Arrays.asList(subject(1, "导游是什么"), subject(2, "景区是什么")), list);
		assertEquals(xml, new String(Files.readAllBytes(list.toPath()), "UTF-8"));
		assertEquals("[1:导游是什么:A<<<B:B:7, 2:景区是什么:A<<<B:B:7]", read(list, "topicinfo").toString());
		List<SubjectData> back = parser.PullParseXML(new FileInputStream(list));
		assertEquals("2 景区是什么 7", back.size() + " " + back.get(1).getQuestion() + " " + back.get(1).getChapterId());

		String topics = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document>"
				+ "<panel><topicinfo ID=\"3\"><serverId>103</serverId><type>2</type><question>问题三</question>"
				+ "<option>a&lt;&lt;&lt;b</option><answer>A&lt;&lt;&lt;B</answer><practiceUanswer></practiceUanswer>"
				+ "<testUanswer>A</testUanswer><analysis>解析</analysis><isCorrect>0</isCorrect><isCollect>1</isCollect>"
				+ "<chapterId>9</chapterId></topicinfo></panel></document>";
		List<SubjectData> read = parser.PullParseXML(new ByteArrayInputStream(topics.getBytes("UTF-8")));
		assertEquals(1, read.size());
		SubjectData s = read.get(0);
		assertEquals("3 103 2 问题三 a<<<b A<<<B  A 解析 0 1 9", s.getId() + " " + s.getServerId() + " " + s.getType() + " " + s.getQuestion()
				+ " " + s.getOption() + " " + s.getAnswer() + " " + s.getPracticeUanswer() + " " + s.getTestUanswer() + " "
				+ s.getAnalysis() + " " + s.getIsCorrect() + " " + s.getIsCollect() + " " + s.getChapterId());

		File records = new File(dir, "records.xml");
		FileOutputStream out = new FileOutputStream(records);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><document></document>".getBytes("UTF-8"));
		out.close();
		assertEquals(true, parser.insertInfoSucess(records.getPath(), subject(1, "导游是什么")));
		SubjectData unanswered = subject(2, "景区是什么");
		unanswered.setTestUanswer("");
		assertEquals(true, parser.insertInfoSucess(records.getPath(), unanswered));
		assertEquals("[" + parser.sysdate + ":导游是什么:A<<<B:B:7, " + parser.sysdate + ":景区是什么:A<<<B::7]",
				read(records, "SubjectData").toString());
		SubjectData changed = subject(2, "景区是哪里");
		changed.setTestUanswer("A");
		assertEquals(true, parser.updateInfoSucess(1, records.getPath(), changed));
		assertEquals(true, parser.delInfoSucess(0, records.getPath()));
		assertEquals("[" + parser.sysdate + ":景区是哪里:A<<<B:A:7]", read(records, "SubjectData").toString());
	}

	@Test
	public void unreadableFieldAndUnwritableRecordGiveNull() throws Exception {
		SubjectParser parser = new SubjectParser();
		String topics = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><panel><topicinfo ID=\"3\"><serverId>103</serverId>"
				+ "<type></type><question>问题三</question></topicinfo></panel></document>";
		assertNull(parser.PullParseXML(new ByteArrayInputStream(topics.getBytes("UTF-8"))));
		SubjectData unexplained = subject(1, "导游是什么");
		unexplained.setAnalysis(null);
		assertNull(parser.addDataInfo(Arrays.asList(unexplained), new File(dir, "list.xml")));
	}

	private SubjectData subject(int id, String question) {
		SubjectData s = new SubjectData(id, 100 + id, 1, question, "A<<<B", "A", "C", "B", "解析", 0, 0);
		s.setChapterId(7);
		return s;
	}

	/** Each record of the file: ID attribute, question, option, testUanswer, chapterId. */
	private List<String> read(File file, String tag) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(tag);
		List<String> records = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			records.add(e.getAttribute("ID") + ":" + text(e, "question") + ":" + text(e, "option") + ":" + text(e, "testUanswer") + ":"
					+ text(e, "chapterId"));
		}
		return records;
	}

	private String text(Element e, String child) {
		NodeList nodes = e.getElementsByTagName(child);
		return nodes.getLength() == 0 ? "-" : nodes.item(0).getTextContent();
	}
}
