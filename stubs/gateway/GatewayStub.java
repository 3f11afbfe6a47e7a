// Stand-in for the SMS gateway's REST service Messaging.svc, which can't be had here: a small HTTP
// server on localhost (JDK only) that answers every call the app makes from its data file
// (gateway-data.txt beside it) and from the messages it was sent.
// Run it by itself: java stubs/gateway/GatewayStub.java [port] [data file]
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GatewayStub {
    public static final String DATA_FILE = "stubs/gateway/gateway-data.txt";
    static final String[] STATUSES = {"delivered", "dnd", "submitted", "undelivered", "rejected"};
    static final Map<String, Integer> FIELDS = Map.of("account", 5, "senderid", 4, "template", 3, "group", 5, "optin", 6, "message", 8);

    static class Account {
        String password;
        int[] balance = new int[3]; // [1] promotional, [2] transactional
        List<String[]> senderIds = new ArrayList<>(); // {type, id}
        List<String> templates = new ArrayList<>();
    }

    static class Group {
        String user, name, parent;
        int id;
        List<String> numbers;
    }

    public static class Message {
        public final String user, number, text, senderId, status;
        public final LocalDateTime time;

        Message(String user, String number, String text, String senderId, String status, LocalDateTime time) {
            this.user = user;
            this.number = number;
            this.text = text;
            this.senderId = senderId;
            this.status = status;
            this.time = time;
        }
    }

    final Map<String, Account> accounts = new HashMap<>();
    final List<Group> groups = new ArrayList<>();
    final List<Group> optinGroups = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    private HttpServer server;

    public GatewayStub(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String kind = line.split(" ", 2)[0];
            String[] f = line.split(" ", FIELDS.getOrDefault(kind, 1));
            switch (kind) {
                case "account":
                    Account a = new Account();
                    a.password = f[2];
                    a.balance[1] = Integer.parseInt(f[3]);
                    a.balance[2] = Integer.parseInt(f[4]);
                    accounts.put(f[1], a);
                    break;
                case "senderid":
                    accounts.get(f[1]).senderIds.add(new String[] {f[2], f[3]});
                    break;
                case "template":
                    accounts.get(f[1]).templates.add(f[2]);
                    break;
                case "group":
                    groups.add(group(f[1], f[2], "-", f[3], f[4]));
                    break;
                case "optin":
                    optinGroups.add(group(f[1], f[2], f[3], f[4], f[5]));
                    break;
                case "message":
                    LocalDateTime time = LocalDate.now().minusDays(Integer.parseInt(f[2])).atTime(LocalTime.parse(f[3]));
                    messages.add(new Message(f[1], f[4], f[7], f[5], f[6], time));
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    private static Group group(String user, String id, String parent, String numbers, String name) {
        Group g = new Group();
        g.user = user;
        g.id = Integer.parseInt(id);
        g.parent = parent;
        g.numbers = numbers.equals("-") ? new ArrayList<>() : Arrays.asList(numbers.split(","));
        g.name = name;
        return g;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new GatewayStub(args.length > 1 ? args[1] : DATA_FILE).start(port);
        System.out.println("Gateway stand-in on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Rest/Messaging.svc/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages stored for a user, oldest first. */
    public synchronized List<Message> messages(String user) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.user.equals(user)) {
                list.add(m);
            }
        }
        return list;
    }

    /** A user's balance of one type: 1 promotional, 2 transactional. */
    public synchronized int balance(String user, int type) {
        return accounts.get(user).balance[type];
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/Rest/Messaging.svc/".length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String answer;
        try {
            answer = call.equals("mtsms")
                    ? mtsms(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : answer(call, q);
        } catch (Exception e) {
            answer = "<ErrorResponse><ErrorCode>999</ErrorCode><ErrorMessage>" + xml(e.toString()) + "</ErrorMessage></ErrorResponse>";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private Account login(String user, String password) {
        Account a = accounts.get(user);
        return a != null && a.password.equals(password) ? a : null;
    }

    private String answer(String call, Map<String, String> q) throws Exception {
        String user = q.get("user");
        Account a = login(user, q.get("password"));
        if (a == null) {
            return call.equals("optingroups") ? "{\"ErrorCode\":1,\"ErrorMessage\":\"Invalid user name or password\"}"
                    : "<" + (call.equals("balance") ? "BalanceResponse" : "ErrorResponse")
                    + "><ErrorCode>1</ErrorCode><ErrorMessage>Invalid user name or password</ErrorMessage></"
                    + (call.equals("balance") ? "BalanceResponse" : "ErrorResponse") + ">";
        }
        StringBuilder s = new StringBuilder();
        switch (call) {
            case "balance":
                return "<BalanceResponse><ErrorCode>0</ErrorCode><ErrorMessage>Success</ErrorMessage><PromotionalBalance>"
                        + a.balance[1] + "</PromotionalBalance><TransactionalBalance>" + a.balance[2]
                        + "</TransactionalBalance></BalanceResponse>";
            case "senderids":
                for (String[] id : a.senderIds) {
                    if (id[0].equals(q.get("type"))) {
                        s.append("<SenderIds><SenderId>").append(xml(id[1])).append("</SenderId></SenderIds>");
                    }
                }
                return "<SenderIdList>" + s + "</SenderIdList>";
            case "template":
                for (String t : a.templates) {
                    s.append("<Template><TemplateString>").append(xml(t)).append("</TemplateString></Template>");
                }
                return "<Templates>" + s + "</Templates>";
            case "groups":
                for (Group g : groups) {
                    if (g.user.equals(user)) {
                        s.append("<Group><GroupId>").append(g.id).append("</GroupId><GroupName>").append(xml(g.name))
                                .append("</GroupName><ContactsCount>").append(g.numbers.size()).append("</ContactsCount></Group>");
                    }
                }
                return "<Groups>" + s + "</Groups>";
            case "optingroups":
                return "{\"OptinGroups\":" + optinJson(user, "-") + "}";
            case "sentreport":
                return sentReport(user, day(q.get("fromdate")), day(q.get("todate")));
            case "chart":
                return chart(user);
            default:
                throw new IllegalArgumentException("unknown call " + call);
        }
    }

    private String optinJson(String user, String parent) {
        StringBuilder s = new StringBuilder("[");
        for (Group g : optinGroups) {
            if (g.user.equals(user) && g.parent.equals(parent)) {
                s.append(s.length() > 1 ? "," : "").append("{\"GroupId\":").append(g.id).append(",\"GroupName\":\"")
                        .append(g.name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",\"ContactsCount\":")
                        .append(g.numbers.size()).append(",\"OptinSubGroups\":").append(optinJson(user, String.valueOf(g.id)))
                        .append("}");
            }
        }
        return s.append("]").toString();
    }

    /** A M/d/yyyy date, read leniently (12/32/2026 is 1/1/2027), as in the app's "tomorrow". */
    private static LocalDate day(String date) throws Exception {
        Date d = new SimpleDateFormat("M/d/yyyy").parse(date.trim());
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private String sentReport(String user, LocalDate from, LocalDate to) {
        StringBuilder s = new StringBuilder("<Reports>");
        for (Message m : messages(user)) {
            LocalDate d = m.time.toLocalDate();
            if (!d.isBefore(from) && !d.isAfter(to)) {
                s.append("<Report><Messageid>").append(messages.indexOf(m) + 1).append("</Messageid><Number>")
                        .append(xml(m.number)).append("</Number><Message>").append(xml(m.text)).append("</Message><Status>")
                        .append(xml(m.status)).append("</Status><DateTime>")
                        .append(m.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
                        .append("</DateTime></Report>");
            }
        }
        return s.append("</Reports>").toString();
    }

    private String chart(String user) {
        Map<LocalDate, int[]> days = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        for (int ago = 2; ago >= 0; ago--) {
            days.put(today.minusDays(ago), new int[STATUSES.length + 1]);
        }
        for (Message m : messages(user)) {
            int[] counts = days.get(m.time.toLocalDate());
            if (counts != null) {
                int i = Arrays.asList(STATUSES).indexOf(m.status.toLowerCase());
                counts[i < 0 ? STATUSES.length : i]++;
            }
        }
        StringBuilder s = new StringBuilder("[");
        for (Map.Entry<LocalDate, int[]> day : days.entrySet()) {
            if (Arrays.stream(day.getValue()).sum() > 0) {
                s.append(s.length() > 1 ? "," : "").append("{\"Campaign\":\"")
                        .append(day.getKey().format(DateTimeFormatter.ofPattern("M/d/yyyy"))).append("\",\"Status\":\"");
                for (int i = 0; i < day.getValue().length; i++) {
                    s.append(i > 0 ? "," : "").append(day.getValue()[i]);
                }
                s.append("\"}");
            }
        }
        return "<ChartResponse><Response>" + xml(s.append("]").toString()) + "</Response></ChartResponse>";
    }

    private String mtsms(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        String user = text(doc.getDocumentElement(), "User");
        Account a = login(user, text(doc.getDocumentElement(), "Password"));
        if (a == null) {
            return refusal("001", "Invalid user name or password");
        }
        int gwid = Integer.parseInt(text(doc.getDocumentElement(), "Gwid"));
        String groupIds = text(doc.getDocumentElement(), "GroupId");
        NodeList list = doc.getElementsByTagName("Message");
        List<String[]> recipients = new ArrayList<>(); // {number, text}
        if (!groupIds.isEmpty()) {
            String groupText = list.getLength() > 0 ? text((Element) list.item(0), "Text") : "";
            for (String id : groupIds.split("\\s*,\\s*")) {
                for (Group g : gwid == 3 ? optinGroups : groups) {
                    if (g.user.equals(user) && String.valueOf(g.id).equals(id)) {
                        for (String number : g.numbers) {
                            recipients.add(new String[] {number, groupText});
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < list.getLength(); i++) {
                String number = text((Element) list.item(i), "Number");
                if (!number.isEmpty()) {
                    recipients.add(new String[] {number, text((Element) list.item(i), "Text")});
                }
            }
        }
        if (recipients.isEmpty()) {
            return refusal("002", "No recipient");
        }
        int type = gwid == 1 ? 1 : 2;
        if (a.balance[type] < recipients.size()) {
            return refusal("003", "Insufficient balance");
        }
        LocalDateTime time = LocalDateTime.now().withNano(0);
        Matcher m = Pattern.compile("\\d+").matcher(text(doc.getDocumentElement(), "SchedTime"));
        int[] t = new int[5];
        int n = 0;
        while (n < 5 && m.find()) {
            t[n++] = Integer.parseInt(m.group());
        }
        if (n == 5) {
            time = LocalDateTime.of(t[0], t[1], t[2], t[3], t[4]);
        }
        String senderId = text(doc.getDocumentElement(), "SenderId");
        for (String[] r : recipients) {
            messages.add(new Message(user, r[0], r[1], senderId, "Submitted", time));
        }
        a.balance[type] -= recipients.size();
        return "<MtSmsResponse><ErrorCode>000</ErrorCode><ErrorMessage>Accepted " + recipients.size()
                + " message(s)</ErrorMessage></MtSmsResponse>";
    }

    private static String refusal(String code, String message) {
        return "<MtSmsResponse><ErrorCode>" + code + "</ErrorCode><ErrorMessage>" + message + "</ErrorMessage></MtSmsResponse>";
    }

    private static String text(Element e, String name) {
        NodeList n = e.getElementsByTagName(name);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
