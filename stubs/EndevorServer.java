/*
 * EndevorServer: a small stand-in for the mainframe source manager's REST server, which can't be
 * had here. Own code, written from the plug-in's calls and not from the maker's.
 * It keeps an inventory in memory and does the real work: an add creates a level, a move moves,
 * a delete deletes, a generate sets the generate date and return code.
 *
 * Run: java stubs/EndevorServer.java [port]   (default 9080, binds 127.0.0.1 only)
 * Sign in with HTTP Basic (any user and password) or a passticket the server issued. An action's
 * ActionResponse comes with HTTP 200 and its RC in the body; 401 and 404 come as ActionResponses too.
 * PROG1 at DEV stage 1 is signed out to USER1, so signing in as user1 shows it as your own.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Stand-in REST server: one instance per started server, holding its inventory and reports. */
public class EndevorServer {
    static final String CONFIG = "ENDEVOR", BASE = "/EndevorService/rest";
    static final Map<String, List<String>> SYSTEMS = new TreeMap<>(Map.of(
            "FINANCE", List.of("ACCTPAY", "ACCTREC"), "PAYROLL", List.of("PAYCALC", "PAYRPT")));
    static final List<Type> TYPES = List.of(new Type("COPYBOOK", "cpy", "1", List.of("CPYSTD", "CPYNONE")),
            new Type("COBOL", "cbl", "2", List.of("CBLBAT", "CBLCICS")),
            new Type("JCL", "jcl", "3", List.of("JCLSTD", "JCLTEST")));
    static final List<Stage> MAP = List.of(new Stage("DEV", "1", "A", 0), new Stage("DEV", "2", "B", 1),
            new Stage("QA", "1", "C", 2), new Stage("QA", "2", "D", 3));
    /** SCL phrases, "=" standing for a value; a statement is read into values keyed by first words. */
    static final List<String> PHRASES = List.of("SET STOPRC =", "GENERATE ELEMENT =", "MOVE ELEMENT =",
            "DELETE ELEMENT =", "FROM", "OPTIONS", "ENVIRONMENT =", "SYSTEM =", "SUBSYSTEM =", "TYPE =", "TYP =",
            "STAGE NUM =", "STAGE =", "CCID =", "COMMENTS =", "OVERRIDE SIGNOUT", "RETAIN SIGNOUT",
            "WITH HISTORY", "BYPASS ELEMENT DELETE", "COPYBACK", "NOSOURCE", "SYNCHRONIZE", "JUMP", "SIGNOUT TO =",
            "PROCESSOR GROUP EQ =");

    /** A type; its first processor group is its default one. */
    record Type(String name, String ext, String seq, List<String> groups) { }

    /** A stage, at place order of the one map DEV1 > DEV2 > QA1 > QA2. */
    record Stage(String env, String num, String id, int order) {
        String name() {
            return env + "STG" + num;
        }

        Stage next() {
            return order + 1 < MAP.size() ? MAP.get(order + 1) : null;
        }
    }

    /** A piece of SCL: a word (upper-cased), a quoted value, or the "." ending a statement. */
    record Tok(String s, boolean quoted, int from, int to) { }

    /** An element at one location, at its current level. */
    static final class Elm implements Cloneable {
        Stage stg;
        String sys, sbs, type, name, vvll, date, baseVvll, baseDate, rc, genDate;
        String backedOut, pkgId, nosource, cmpnt, signout, ccid, grp, source;

        Elm(Stage stg, String sys, String sbs, String type, String name) {
            this.stg = stg;
            this.sys = sys;
            this.sbs = sbs;
            this.type = type;
            this.name = name;
        }

        /** A copy of this element at stage s. */
        Elm at(Stage s) {
            try {
                Elm e = (Elm) clone();
                e.stg = s;
                return e;
            } catch (CloneNotSupportedException x) {
                throw new IllegalStateException(x);
            }
        }

        String id() {
            return String.join("/", sys, sbs, type, name);
        }

        String loc() {
            return "ENV " + stg.env + " STAGE " + stg.num + " SYSTEM " + sys + " SUBSYSTEM " + sbs + " TYPE " + type;
        }

        Map<String, Object> row() {
            return EndevorServer.row("envName", stg.env, "stgNum", stg.num, "sysName", sys, "sbsName", sbs,
                    "typeName", type, "fullElmName", name, "elmVVLL", vvll, "elmLastLLDate", date, "baseVVLL", baseVvll,
                    "elmBaseDate", baseDate, "fileExt", type(type).ext, "endevorRC", rc, "generateDate", genDate,
                    "backedOutO", backedOut, "pkgId", pkgId, "nosource", nosource, "cmpntVVLL", cmpnt,
                    "signoutId", signout, "lastActCcid", ccid, "procName", grp == null ? null : "G" + grp,
                    "procGrpName", grp);
        }
    }

    /** An ActionResponse being built, with its APIMSGS and C1MSGS1 reports. */
    static final class Resp {
        int rc;
        final List<String> msgs = new ArrayList<>();
        final List<Object> data = new ArrayList<>();
        final StringBuilder api = new StringBuilder(), c1 = new StringBuilder();

        /** Records an error or warning, in both reports too, and answers its code. */
        int msg(int code, String line) {
            rc = Math.max(rc, code);
            msgs.add(line);
            api.append(line).append('\n');
            c1.append(line).append('\n');
            return code;
        }
    }

    final List<Elm> elements = new ArrayList<>();
    final Map<String, String> tickets = new HashMap<>(), reports = new HashMap<>();

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh inventory. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        EndevorServer state = new EndevorServer();
        server.createContext(BASE, ex -> {
            try {
                state.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    /** Starts the server on the port given (default 9080) and prints its address. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
        System.out.println("EndevorServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    EndevorServer() {
        // PROG1 at DEV1 is based on 0100 while QA1 holds the newer 0101: out of sync.
        Elm e = elm(0, "FINANCE/ACCTPAY", "COBOL", "PROG1", "0102", "2026/01/22 09:15", "0000", "CBLBAT");
        e.baseVvll = "0100";
        e.baseDate = "2026/01/10 08:00";
        e.signout = "USER1"; // sign in as user1 to see it signed out to yourself
        elm(2, "FINANCE/ACCTPAY", "COBOL", "PROG1", "0101", "2026/01/18 14:05", "0000", "CBLBAT");
        e = elm(0, "FINANCE/ACCTPAY", "COBOL", "PROG2", "0101", "2026/01/12 11:20", "0004", "CBLCICS");
        e.baseVvll = "0100";
        e.baseDate = "2026/01/05 10:00";
        e.cmpnt = "0101";
        elm(0, "FINANCE/ACCTREC", "COBOL", "PROG3", "0100", "2026/01/14 16:40", "0012", "CBLBAT").signout = "OTHERUSR";
        elm(1, "PAYROLL/PAYCALC", "COBOL", "PROG4", "0100", "2026/01/09 13:00", "0016", "CBLBAT");
        elm(0, "PAYROLL/PAYCALC", "COBOL", "PROG5", "0100", "2026/01/20 08:45", null, "CBLBAT");
        elm(1, "FINANCE/ACCTREC", "COBOL", "PROG6", "0100", "2026/01/08 17:30", "0000", "CBLBAT").backedOut = "Y";
        elm(2, "PAYROLL/PAYRPT", "COBOL", "PROG7", "0100", "2026/01/07 12:00", "0000", "CBLBAT").pkgId = "PKG00001";
        elm(3, "FINANCE/ACCTREC", "COBOL", "PROG8", "0100", "2026/01/02 09:00", "0000", "CBLBAT").nosource = "Y";
        elm(0, "FINANCE/ACCTPAY", "COPYBOOK", "COPY1", "0100", "2026/01/03 10:10", null, "CPYSTD");
        elm(3, "FINANCE/ACCTPAY", "COPYBOOK", "COPY1", "0100", "2026/01/03 10:10", "0000", "CPYSTD");
        elm(0, "PAYROLL/PAYCALC", "COPYBOOK", "COPY2", "0100", "2026/01/11 15:20", "0000", "CPYNONE");
        elm(0, "PAYROLL/PAYRPT", "JCL", "JOB1", "0100", "2026/01/16 07:55", "0000", "JCLSTD");
    }

    /** Adds an inventory element, based on its own level; stg is its place on the map. */
    Elm elm(int stg, String loc, String type, String name, String vvll, String date, String rc, String grp) {
        Elm e = new Elm(MAP.get(stg), loc.split("/")[0], loc.split("/")[1], type, name);
        e.vvll = e.baseVvll = vvll;
        e.date = e.baseDate = date;
        e.rc = rc;
        e.genDate = rc == null ? null : date;
        e.grp = grp;
        e.ccid = "BASELINE";
        String note = "LEVEL " + vvll + " AT " + e.stg.name();
        e.source = switch (type) {
            case "COPYBOOK" -> "      * " + note + "\n       01  " + name + "-REC.\n           05  FILLER PIC X(8).\n";
            case "JCL" -> "//" + name + " JOB (ACCT),CLASS=A\n//* " + note + "\n//STEP1 EXEC PGM=PROG4\n";
            default -> "       IDENTIFICATION DIVISION.\n       PROGRAM-ID. " + name + ".\n      * " + note + "\n";
        };
        elements.add(e);
        return e;
    }

    /** Answers one call of the contract; calls are taken one at a time. */
    synchronized void handle(HttpExchange ex) throws IOException {
        List<String> parts = new ArrayList<>();
        for (String p : ex.getRequestURI().getRawPath().substring(BASE.length()).split("/")) {
            if (!p.isEmpty()) parts.add(URLDecoder.decode(p.replace("+", "%2B"), UTF_8).toUpperCase());
        }
        String user = user(ex), method = ex.getRequestMethod();
        if (parts.isEmpty() && method.equals("GET")) {
            send(ex, 200, "application/json", json(List.of(row("name", CONFIG, "description", "Stand-in"))));
            return;
        }
        Map<String, String> v = new HashMap<>();
        StringJoiner route = new StringJoiner("/", method + " ", "");
        for (int i = 1; i < parts.size(); i += 2) {
            route.add(parts.get(i).toLowerCase());
            v.put(parts.get(i).toLowerCase(), i + 1 < parts.size() ? parts.get(i + 1) : "*");
        }
        Stage stg = stage(v.get("env"), v.get("stgnum"));
        Elm key = new Elm(stg, v.get("sys"), v.get("subsys"), v.get("type"), v.get("ele")), e = find(key, stg);
        boolean text = Objects.toString(ex.getRequestHeaders().getFirst("Accept"), "").contains("text/plain");
        String report = reports.get(v.get("reports"));
        Resp r = new Resp();
        // the HTTP status of an ActionResponse, or 0 for an answer in plain text
        // a report needs no sign-in: its id is a random token that only the requester was given
        int status = user == null && report == null ? err(r, 401, "NOT AUTHORIZED")
                : parts.isEmpty() || !parts.get(0).equals(CONFIG) ? err(r, 404, "CONFIGURATION NOT FOUND")
                : switch (route.toString()) {
                    case "GET env", "GET env/stgnum/sys/subsys", "GET env/stgnum/sys/type",
                            "GET env/stgnum/sys/type/procgrp" -> list(v, r);
                    case "GET env/stgnum/sys/subsys/type/ele" -> !text ? elements(v, yes(query(ex).get("search")), r)
                            : e == null ? err(r, 404, "ELEMENT " + key.name + " NOT FOUND") : 0;
                    case "PUT env/stgnum/sys/subsys/type/ele" -> {
                        add(ex, key.at(stage(v.get("env"), "1")), user, r);
                        yield 200;
                    }
                    case "PUT scl" -> scl(new String(ex.getRequestBody().readAllBytes(), UTF_8), user, r);
                    case "GET reports" -> report == null ? err(r, 404, "REPORT " + v.get("reports") + " NOT FOUND") : 0;
                    default -> err(r, 404, "UNKNOWN REQUEST " + route);
                };
        if (status == 0 && report != null) {
            send(ex, 200, "text/plain", report);
        } else if (status == 0) {
            ex.getResponseHeaders().set("Fingerprint", fingerprint(e));
            send(ex, 200, "text/plain", e.source);
        } else {
            reply(ex, status, r, user, status == 200 && method.equals("PUT"));
        }
    }

    static int err(Resp r, int status, String message) {
        r.msg(12, "API0012E  " + message);
        return status;
    }

    /** Lists stages, subsystems, types or processor groups, whichever the path asks for. */
    int list(Map<String, String> v, Resp r) {
        for (Stage s : MAP) {
            Stage n = s.next();
            if (!like(v.get("env"), s.env) || !like(v.getOrDefault("stgnum", "*"), s.num)) continue;
            if (!v.containsKey("sys")) {
                r.data.add(row("envName", s.env, "stgNum", s.num, "stgId", s.id, "stgName", s.name(),
                        "entryStg", s.num.equals("1") ? "Y" : "N", "nextEnv", n == null ? null : n.env,
                        "nextStgNum", n == null ? null : n.num));
            }
            for (String sys : SYSTEMS.keySet()) {
                Object[] at = {"envName", s.env, "stgNum", s.num, "sysName", sys};
                for (String sbs : SYSTEMS.get(sys)) {
                    if (has(v, "sys", sys) && has(v, "subsys", sbs)) r.data.add(rowAt(at, "sbsName", sbs));
                }
                for (Type t : TYPES) {
                    if (!has(v, "sys", sys) || !has(v, "type", t.name)) continue;
                    if (!v.containsKey("procgrp")) {
                        r.data.add(rowAt(at, "typeName", t.name, "fileExt", t.ext, "srcLgt", "80", "typeSeqNum", t.seq,
                                "defaultProcGrp", t.groups.get(0)));
                    }
                    for (String g : t.groups) {
                        if (has(v, "procgrp", g)) r.data.add(rowAt(at, "typeName", t.name, "procGrpName", g));
                    }
                }
            }
        }
        return 200;
    }

    /** Lists the elements at the stages named; with search, also at any stage up the map from one. */
    int elements(Map<String, String> v, boolean search, Resp r) {
        elements.stream().filter(e -> like(v.get("sys"), e.sys) && like(v.get("subsys"), e.sbs)
                && like(v.get("type"), e.type) && like(v.get("ele"), e.name) && MAP.stream().anyMatch(s -> like(
                v.get("env"), s.env) && like(v.get("stgnum"), s.num) && (s == e.stg || search && s.order < e.stg.order)))
                .sorted(Comparator.comparing(e -> e.stg.order)).forEach(e -> r.data.add(e.row()));
        return 200;
    }

    /** Adds or updates element k at the entry stage of its environment (k.stg, null if none). */
    void add(HttpExchange ex, Elm k, String user, Resp r) throws IOException {
        Map<String, String> q = query(ex);
        String ccid = q.getOrDefault("ccid", ""), grp = q.getOrDefault("procgroup", "").toUpperCase();
        String src = new String(ex.getRequestBody().readAllBytes(), UTF_8).replace("\r\n", "\n");
        String fp = ex.getRequestHeaders().getFirst("Fingerprint");
        Type t = type(k.type);
        r.c1.append("ADD ELEMENT '" + k.name + "' SYSTEM '" + k.sys + "' SUBSYSTEM '" + k.sbs + "' TYPE '" + k.type
                + "' CCID '" + ccid + "' .\n\n");
        if (k.stg == null || t == null || !SYSTEMS.getOrDefault(k.sys, List.of()).contains(k.sbs)
                || k.name.contains("*")) {
            r.msg(12, "SMGR012E  NO SUCH ENVIRONMENT, SYSTEM, SUBSYSTEM OR TYPE, OR A WILDCARD NAME");
            return;
        }
        Elm e = find(k, k.stg), up = up(k);
        if (e != null) {
            if (!free(e, user, yes(q.get("osignout")), r)) return;
            if (fp != null && !fp.isEmpty() && !fp.equals(fingerprint(e))) {
                r.msg(12, "SMGR012E  ELEMENT " + k.name + " FINGERPRINT DOES NOT MATCH THE CURRENT LEVEL " + e.vvll);
                return;
            }
            if (src.equals(e.source)) {
                r.msg(4, "SMGR129I  ELEMENT VVLL " + e.vvll + " NOT UPDATED, SOURCE UNCHANGED AT " + e.loc());
                r.data.add(e.row());
                return;
            }
            e.vvll = nextLevel(e.vvll);
        } else {
            elements.add(e = k); // based on the element up the map if there is one
            e.vvll = up == null ? "0100" : src.equals(up.source) ? up.vvll : nextLevel(up.vvll);
            e.baseVvll = up == null ? "0100" : up.vvll;
            e.baseDate = up == null ? now() : up.date;
            e.grp = up == null ? null : up.grp;
        }
        if (yes(q.get("sync")) && up != null) {
            e.baseVvll = up.vvll;
            e.baseDate = up.date;
            r.api.append("SMGR117C  ELEMENT WILL BE SYNCHRONIZED WITH NEXT ELEMENT UP THE MAP, VVLL " + up.vvll + "\n");
        }
        e.date = now();
        e.source = src;
        e.ccid = ccid.isEmpty() ? e.ccid : ccid;
        e.grp = !grp.isEmpty() ? grp : e.grp != null ? e.grp : t.groups.get(0);
        e.backedOut = e.nosource = e.cmpnt = e.rc = e.genDate = null;
        e.signout = user;
        String created = "SMGR121I  ELEMENT VVLL " + e.vvll + " CREATED AT LOCATION " + e.loc() + "\n";
        r.api.append(created);
        r.c1.append(created);
        if (yes(q.get("generate"))) generate(e, r);
        r.data.add(e.row());
    }

    /** Whether e is not signed out to someone else (or the signout is overridden). */
    static boolean free(Elm e, String user, boolean override, Resp r) {
        if (e.signout == null || e.signout.equals(user) || override) return true;
        r.msg(12, "C1X0012E  ELEMENT " + e.name + " SIGNED OUT TO " + e.signout);
        return false;
    }

    static void generate(Elm e, Resp r) {
        e.rc = "0000";
        e.genDate = now();
        e.cmpnt = e.vvll;
        r.c1.append("C1G0000I  ELEMENT " + e.name + " GENERATED AT " + e.loc() + " BY GROUP " + e.grp + ", RC 0000\n");
    }

    /** Runs each statement of an SCL text, stopping once one ends with an RC of at least STOPRC. */
    int scl(String text, String user, Resp r) {
        List<List<Tok>> stmts = new ArrayList<>(List.of(new ArrayList<>()));
        for (Tok t : tokens(text)) {
            stmts.get(stmts.size() - 1).add(t);
            if (!t.quoted && t.s.equals(".")) stmts.add(new ArrayList<>());
        }
        stmts.removeIf(List::isEmpty);
        for (List<Tok> st : stmts) r.c1.append(text, st.get(0).from, st.get(st.size() - 1).to).append('\n');
        r.c1.append('\n');
        if (stmts.isEmpty()) r.msg(12, "SCL0012E  NO SCL STATEMENTS FOUND");
        int stop = 16, done = 0;
        for (List<Tok> st : stmts) {
            int rc = 0;
            done++;
            try {
                Tok end = st.get(st.size() - 1);
                if (end.quoted || !end.s.equals(".")) throw new IllegalArgumentException("NO PERIOD AT ITS END");
                Map<String, String> m = parse(st.subList(0, st.size() - 1));
                if (m.containsKey("SET")) stop = Integer.parseInt(m.get("SET"));
                else rc = run(m, user, r);
            } catch (IllegalArgumentException e) {
                rc = r.msg(12, "SCL0012E  STATEMENT " + done + " CANNOT BE READ: " + e.getMessage());
            }
            r.c1.append(String.format("SCL0000I  STATEMENT %d ENDED WITH RC %04d\n", done, rc));
            if (rc >= stop && done < stmts.size()) {
                r.c1.append("SCL0001I  STOPRC " + stop + " REACHED, THE REST NOT PROCESSED\n");
                break;
            }
        }
        r.api.append(String.format("API0000I  %d OF %d STATEMENTS RUN, HIGHEST RC %04d\n", done, stmts.size(), r.rc));
        return 200;
    }

    /** Cuts SCL into quoted values and words (upper-cased), a final "." apart. */
    static List<Tok> tokens(String text) {
        List<Tok> out = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'?|\"([^\"]*)\"?|[^\\s'\"]+?(?=\\.?(?:[\\s'\"]|$))").matcher(text);
        while (m.find()) {
            String q = m.group(1) != null ? m.group(1) : m.group(2);
            out.add(new Tok(q != null ? q : m.group().toUpperCase(), q != null, m.start(), m.end()));
        }
        return out;
    }

    /** Reads a statement (without its period) by PHRASES ("TYP" read as "TYPE"); throws if unreadable. */
    static Map<String, String> parse(List<Tok> st) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0, at = 0; i < st.size(); at = i) {
            for (String p : PHRASES) {
                String[] words = p.split(" ");
                String value = "";
                int j = i;
                for (String w : words) {
                    Tok t = j >= 0 && j < st.size() ? st.get(j) : null;
                    boolean ok = t != null && (w.equals("=") || !t.quoted && t.s.equals(w));
                    value = ok ? t.s : value;
                    j = ok ? j + 1 : -1;
                }
                if (j > i && (i == 0) == PHRASES.indexOf(p) < 4) { // a statement starts with one of the first four
                    String k = words[0].equals("TYP") ? "TYPE" : words[0];
                    m.put(k, k.equals("CCID") || k.equals("COMMENTS") ? value : value.toUpperCase());
                    i = j;
                    break;
                }
            }
            if (i == at) throw new IllegalArgumentException((at == 0 ? "NO ACTION " : "UNKNOWN WORD ") + st.get(at).s);
        }
        for (String k : List.of("ENVIRONMENT", "SYSTEM", "SUBSYSTEM", "TYPE", "STAGE")) {
            if (!m.containsKey(k) && !m.containsKey("SET")) throw new IllegalArgumentException("MISSING " + k);
        }
        return m;
    }

    /** Runs one GENERATE, MOVE or DELETE statement and answers its RC. */
    int run(Map<String, String> m, String user, Resp r) {
        String a = m.containsKey("MOVE") ? "MOVE" : m.containsKey("DELETE") ? "DELETE" : "GENERATE";
        Stage s = stage(m.get("ENVIRONMENT"), m.get("STAGE"));
        Elm k = new Elm(s, m.get("SYSTEM"), m.get("SUBSYSTEM"), m.get("TYPE"), m.get(a)), e = find(k, s);
        if (s == null) return r.msg(12, "C1X0012E  NO STAGE " + m.get("STAGE") + " IN " + m.get("ENVIRONMENT"));
        if (e == null) return r.msg(12, "C1X0012E  ELEMENT " + k.name + " NOT FOUND AT " + k.loc());
        if (!free(e, user, a.equals("MOVE") || m.containsKey("OVERRIDE"), r)) return 12;
        e.ccid = m.getOrDefault("CCID", e.ccid);
        if (a.equals("DELETE")) {
            elements.remove(e);
            r.c1.append("C1D0000I  ELEMENT " + e.name + " DELETED FROM " + e.loc() + "\n");
        } else if (a.equals("GENERATE")) {
            e.grp = m.getOrDefault("PROCESSOR", e.grp);
            e.signout = m.containsKey("OVERRIDE") ? user : e.signout;
            e.nosource = m.containsKey("NOSOURCE") ? "Y" : e.nosource;
            generate(e, r);
        } else {
            if (s.next() == null) return r.msg(12, "C1M0012E  NO STAGE AFTER " + s.name() + " ON THE MAP");
            Elm c = e.at(s.next());
            elements.remove(find(c, c.stg));
            if (!m.containsKey("WITH")) {
                c.baseVvll = c.vvll;
                c.baseDate = c.date;
            }
            c.pkgId = c.backedOut = null;
            c.signout = m.containsKey("RETAIN") ? e.signout : m.get("SIGNOUT");
            elements.add(c);
            if (!m.containsKey("BYPASS")) elements.remove(e);
            r.c1.append("C1M0000I  ELEMENT " + e.name + " MOVED FROM " + e.loc() + " TO " + c.loc() + "\n");
        }
        return 0;
    }

    static Stage stage(String env, String num) {
        return MAP.stream().filter(s -> s.env.equals(env) && s.num.equals(num)).findFirst().orElse(null);
    }

    static Type type(String name) {
        return TYPES.stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
    }

    /** The element with k's system, subsystem, type and name at stage s, or null. */
    Elm find(Elm k, Stage s) {
        for (Elm e : elements) {
            if (e.stg == s && e.id().equals(k.id())) return e;
        }
        return null;
    }

    /** The first element like k further up the map, or null. */
    Elm up(Elm k) {
        Elm e = null;
        for (Stage n = k.stg.next(); n != null && e == null; n = n.next()) e = find(k, n);
        return e;
    }

    /** The level after vvll: 0100 gives 0101, 0199 gives 0200. */
    static String nextLevel(String vvll) {
        return String.format("%04d", Integer.parseInt(vvll) + 1);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
    }

    static String fingerprint(Elm e) {
        return Integer.toHexString((e.name + "|" + e.vvll + "|" + e.source).hashCode());
    }

    /** A JSON object of the name/value pairs given, leaving out null values. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> rowAt(Object[] at, Object... kv) {
        Map<String, Object> m = row(at);
        m.putAll(row(kv));
        return m;
    }

    /** The signed-in user, upper-cased, from Basic credentials or an issued passticket; else null. */
    String user(HttpExchange ex) {
        String a = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        if (a.startsWith("Bearer ")) return tickets.get(a.substring(7).trim());
        String up = a.startsWith("Basic ") ? new String(Base64.getMimeDecoder().decode(a.substring(6)), UTF_8) : "";
        return up.indexOf(':') > 0 ? up.substring(0, up.indexOf(':')).toUpperCase() : null;
    }

    /** Issues a new passticket to the user. */
    String ticket(String user) {
        String t = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tickets.put(t, user);
        return t;
    }

    /** Sends an ActionResponse; with reports, stores APIMSGS and C1MSGS1 and links them. */
    void reply(HttpExchange ex, int status, Resp r, String user, boolean withReports) throws IOException {
        Map<String, Object> m = row("returnCode", String.format("%04d", r.rc), "reasonCode", "0000", "messages", r.msgs,
                "passticket", user == null ? null : ticket(user), "tokenValidFor", 3600);
        if (withReports) {
            Map<String, String> links = new LinkedHashMap<>();
            for (String name : List.of("APIMSGS", "C1MSGS1")) {
                String id = UUID.randomUUID().toString().toUpperCase();
                String url = "http://127.0.0.1:" + ex.getLocalAddress().getPort() + BASE + "/ENDEVOR/reports/" + id;
                reports.put(id, (name.equals("APIMSGS") ? r.api : r.c1).toString());
                links.put(name, url);
            }
            m.put("reports", links);
        }
        m.put("data", r.data);
        send(ex, status, "application/json", json(m));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** Query parameters, names lower-cased, values URL-decoded. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        for (String kv : Objects.toString(ex.getRequestURI().getRawQuery(), "").split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], UTF_8).toLowerCase(), p.length < 2 ? "" : URLDecoder.decode(p[1], UTF_8));
        }
        return q;
    }

    static boolean yes(String s) {
        return s != null && List.of("YES", "Y", "TRUE").contains(s.toUpperCase());
    }

    /** Whether the path has the part key and its pattern matches s. */
    static boolean has(Map<String, String> v, String key, String s) {
        return v.containsKey(key) && like(v.get(key), s);
    }

    /** A name pattern: '*' any run of characters, '%' one character. */
    static boolean like(String pattern, String s) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) re.append(c == '*' ? ".*" : c == '%' ? "." : Pattern.quote("" + c));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE).matcher(s).matches();
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(json(k) + ":" + json(x)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(x -> j.add(json(x)));
            return j.toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            b.append(c < 0x20 || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
