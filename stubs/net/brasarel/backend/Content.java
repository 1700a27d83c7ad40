package net.brasarel.backend;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The server's own content from backend-data/content.xml: what every profile reply carries, the causes, the alerts. */
class Content {
	final Element root;

	Content(File file) throws java.io.IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			root = doc.getDocumentElement();
		} catch (Exception e) {
			throw new java.io.IOException("Cannot read " + file + ": " + e, e);
		}
	}

	Element section(String name) {
		NodeList list = root.getElementsByTagName(name);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** The children of a section element, as XML text. */
	String inner(String name) {
		Element e = section(name);
		StringBuilder xml = new StringBuilder();
		if (e != null) for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) xml.append(toXml(n));
		return xml.toString();
	}

	/** The causes offered: one CauseData element each (CauseID, CName, CLogo, … refs and Contribution groups). */
	List<Element> causes() {
		return list("causes");
	}

	/** The child elements of a section. */
	List<Element> list(String name) {
		List<Element> list = new ArrayList<>();
		Element e = section(name);
		if (e != null) for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
		return list;
	}

	/** The first attribute of the ref child whose key is given, in a cause or alert element. */
	static String refValue(Element group, String key) {
		NodeList refs = group.getElementsByTagName("ref");
		for (int i = 0; i < refs.getLength(); i++) {
			String v = ((Element) refs.item(i)).getAttribute(key);
			if (v.length() > 0) return v;
		}
		return null;
	}

	/** Server content of a register/verify reply: the profile section, and the causes as CauseEntry rows. */
	String profileXml(Map<String, String> acct) {
		StringBuilder xml = new StringBuilder(inner("profile"));
		int pos = 1;
		for (Element cause : causes()) {
			xml.append("<CauseEntry>").append(BackendServer.ref("CauseID", refValue(cause, "CauseID")))
				.append(BackendServer.ref("CName", refValue(cause, "CName"))).append(BackendServer.ref("CLogo", refValue(cause, "CLogo")))
				.append(BackendServer.ref("CSortPos", String.valueOf(pos++))).append("</CauseEntry>");
		}
		return xml.toString();
	}

	static String toXml(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString().replaceAll(">\\s+<", "><");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
