// Stand-in of the process manager's client library, written for this project.
//
// The farm is read from <oracleHome>/opmn/farm.xml, for example:
//
// <farm name="farm">
//   <instance name="inst1.host1.example.com">
//     <component name="OC4J">
//       <process-type name="home">
//         <process-set name="default_island">
//           <process name="home_inst1" type="OC4J" host="host1.example.com"
//                    index="1" status="Alive" pid="4711">
//             <port type="rmi" host="localhost" port="12401"/>
//           </process>
//         </process-set> ...
// </farm>
//
// farm -> IasFarm, component -> IasComponent, process -> OpmnProcess,
// instance/process-type/process-set -> OpmnEntity, port -> OpmnConn of the
// process. The name attribute is the name; the type attribute (default: the
// tag name) is the type. status defaults to Alive; pid is generated if absent.
package oracle.ias.opmn.optic;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the farm of a home; each home is loaded once and kept in memory. */
public class OpmnQuery {

    private static final Map FARMS = new HashMap();

    private final File file_;

    /** Creates a query of the local farm of a home; host and port are ignored. */
    public OpmnQuery(String host, int port, OpmnHostPort hostPort, String oracleHome)
            throws OpticException {
        if (oracleHome == null) {
            throw new OpticException("no home given");
        }
        try {
            file_ = new File(new File(oracleHome, "opmn"), "farm.xml").getCanonicalFile();
        } catch (IOException e) {
            throw new OpticException("bad home " + oracleHome, e);
        }
    }

    /** Returns the farm, the same object for every query of the same home. */
    public IasFarm getIasFarm() throws OpticException {
        synchronized (FARMS) {
            IasFarm farm = (IasFarm) FARMS.get(file_.getPath());
            if (farm == null) {
                farm = load();
                FARMS.put(file_.getPath(), farm);
            }
            return farm;
        }
    }

    private IasFarm load() throws OpticException {
        if (!file_.isFile()) {
            throw new OpticException("no farm file " + file_);
        }
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(file_).getDocumentElement();
        } catch (Exception e) {
            throw new OpticException("cannot read " + file_ + ": " + e.getMessage(), e);
        }
        IasFarm farm = new IasFarm(root.getAttribute("name"), type(root));
        addChildren(root, farm);
        return farm;
    }

    private static void addChildren(Element element, OpmnEntity parent) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String tag = e.getTagName();
            if (tag.equals("port") && parent instanceof OpmnProcess) {
                ((OpmnProcess) parent).addConn(new OpmnConn(e.getAttribute("type"),
                        e.getAttribute("host"), e.getAttribute("port")));
                continue;
            }
            OpmnEntity child;
            if (tag.equals("component")) {
                child = new IasComponent(e.getAttribute("name"), type(e), parent);
            } else if (tag.equals("process")) {
                String status = e.getAttribute("status");
                String pid = e.getAttribute("pid");
                child = new OpmnProcess(e.getAttribute("name"), type(e), parent, e.getAttribute("host"),
                        e.getAttribute("index"), pid.length() > 0 ? pid : null,
                        status.length() > 0 ? status : "Alive");
            } else {
                child = new OpmnEntity(e.getAttribute("name"), type(e), parent);
            }
            addChildren(e, child);
        }
    }

    private static String type(Element e) {
        return e.hasAttribute("type") ? e.getAttribute("type") : e.getTagName();
    }
}
