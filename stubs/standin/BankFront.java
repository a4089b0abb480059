// Stand-in for ICBC's front program (stubs/): an HTTP server on the loopback, at the port of the
// gateway settings, that answers QACCBAL, QHISBAL, GQMIDHLIST and QFACCTMEAS from an account book
// (stubs/bank-book.properties, amounts in cents), the reply XML base64-encoded.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.framework.conf.GatewaySettings;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

import com.sun.net.httpserver.HttpServer;

public class BankFront {
    private final Properties book = GatewaySettings.load(System.getProperty("bank.book", "stubs/bank-book.properties"));
    private final String charset = GatewaySettings.get("charset");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(GatewaySettings.get("front.port")));
        System.out.println("Bank front stand-in listening at http://" + GatewaySettings.get("front.host") + ":"
                + server.getAddress().getPort() + "/servlet/ICBCCMPAPIReqServlet");
    }

    /** Starts the server on the loopback; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        BankFront front = new BankFront();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/servlet/ICBCCMPAPIReqServlet", exchange -> {
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                reply = Base64.getEncoder().encode(front.answer(IOUtils.readFully(in)).getBytes(front.charset));
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    private String answer(String form) throws IOException {
        String reqData = "";
        for (String field : form.split("&")) {
            if (field.startsWith("reqData=")) {
                reqData = URLDecoder.decode(field.substring("reqData=".length()), charset);
            }
        }
        Element eb = JDomUtils.string2Root(reqData, charset).getChild("eb");
        String transCode = eb.getChild("pub").getChildTextTrim("TransCode");
        Element in = eb.getChild("in");
        String accNo = in.getChildTextTrim("AccNo");
        Element out = new Element("out");
        String error = null;
        if ("QACCBAL".equals(transCode)) {
            for (Element rq : in.getChildren("rd")) {
                balanceRecord(rq.getChildTextTrim("AccNo"), JDomUtils.addChild(out, "rd"));
            }
        } else if (!Arrays.asList("QHISBAL", "GQMIDHLIST", "QFACCTMEAS").contains(transCode)) {
            error = "unknown TransCode " + transCode;
        } else if (!book.containsKey(accNo + ".CurrType")) {
            error = "unknown account " + accNo;
        } else if ("QHISBAL".equals(transCode)) {
            copy(accNo, out, "AccNo", "CurrType");
            LocalDate end = LocalDate.parse(in.getChildTextTrim("EndDate"), DateTimeFormatter.BASIC_ISO_DATE);
            for (LocalDate day = LocalDate.parse(in.getChildTextTrim("BeginDate"), DateTimeFormatter.BASIC_ISO_DATE); !day.isAfter(end); day = day.plusDays(1)) {
                String amount = book.getProperty(accNo + ".day." + day);
                if (amount != null) {
                    Element rd = JDomUtils.addChild(out, "rd");
                    JDomUtils.addChild(rd, "Date", day.toString());
                    JDomUtils.addChild(rd, "Amount", amount);
                }
            }
        } else if ("GQMIDHLIST".equals(transCode)) {
            copy(accNo, out, "CurrType");
            copy(accNo, JDomUtils.addChild(out, "rd"), "AccNo", "LoanTotalAmt");
        } else {
            copy(accNo, out, "AccNo", "CurrType", "ABanlance", "AvaPayAmt", "RepReserved2");
        }
        Element root = new Element("CMS");
        Element pub = JDomUtils.addChild(JDomUtils.addChild(root, "eb"), "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        JDomUtils.addChild(pub, "RetCode", error == null ? "0" : "B9999");
        JDomUtils.addChild(pub, "RetMsg", error == null ? "" : error);
        if (error == null) {
            root.getChild("eb").addContent(out);
        }
        return JDomUtils.root2String(root, charset);
    }

    private void balanceRecord(String accNo, Element rd) {
        if (book.containsKey(accNo + ".CurrType")) {
            copy(accNo, rd, "AccNo", "CurrType", "Balance", "UsableBalance", "AccBalance", "FrzAmt");
            JDomUtils.addChild(rd, "iRetCode", "0");
        } else {
            JDomUtils.addChild(rd, "AccNo", accNo);
            JDomUtils.addChild(rd, "iRetCode", "B9999");
            JDomUtils.addChild(rd, "iRetMsg", "unknown account " + accNo);
        }
    }

    /** Adds each field of the account that the book holds; AccNo is the account itself. */
    private void copy(String accNo, Element parent, String... fields) {
        for (String field : fields) {
            String value = "AccNo".equals(field) ? accNo : book.getProperty(accNo + "." + field);
            if (value != null) {
                JDomUtils.addChild(parent, field, value);
            }
        }
    }
}
