/*
 * Stand-in for the OPS backend (mssqlweb2.0, PHP over MSSQL), which can't be had here: a small
 * working replacement on a plain JDK socket (the JDK's HTTP server would send the header as
 * "Set-cookie", and the app's JVM client looks for "Set-Cookie" to the letter). It loads the seed data file (ops-data.txt),
 * keeps its state in memory and does the work of every command the app sends (../shared/api.md):
 * login with a session cookie, searches, filters and sorting, issuing that lowers stock and records
 * movements and issue entries, counts that update the sheet and its log.
 *
 *   java stubs/OpsServer.java 8080 stubs/ops-data.txt
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpsServer {
    private static final String COOKIE = "OPSSID";

    public final Map<String, List<Map<String, String>>> tabele = new HashMap<>();
    final Map<String, String> sesje = new HashMap<>();
    final Path katalog;
    ServerSocket gniazdo;

    public OpsServer(Path dane) throws IOException {
        katalog = dane.toAbsolutePath().getParent();
        List<Map<String, String>> tabela = null;
        String[] kolumny = null;
        for (String linia : Files.readAllLines(dane, StandardCharsets.UTF_8)) {
            if (linia.isBlank() || linia.startsWith("#")) continue;
            if (linia.startsWith("[")) {
                tabela = new ArrayList<>();
                tabele.put(linia.substring(1, linia.indexOf(']')), tabela);
                kolumny = linia.substring(linia.indexOf(']') + 1).trim().split("\\|");
                continue;
            }
            String[] pola = linia.split("\\|", -1);
            Map<String, String> wiersz = new LinkedHashMap<>();
            for (int i = 0; i < kolumny.length; i++) {
                wiersz.put(kolumny[i], i < pola.length && !pola[i].isEmpty() ? pola[i] : null);
            }
            tabela.add(wiersz);
        }
    }

    public static void main(String[] args) throws Exception {
        new OpsServer(Path.of(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("OPS stand-in server on http://127.0.0.1:" + args[0] + "/mssqlweb2.0");
        Thread.currentThread().join();
    }

    public OpsServer start(int port) throws IOException {
        gniazdo = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread watek = new Thread(() -> {
            while (!gniazdo.isClosed()) {
                try (Socket s = gniazdo.accept()) {
                    obsluz(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    // the connection or the server was closed
                }
            }
        });
        watek.setDaemon(true);
        watek.start();
        return this;
    }

    public int port() {
        return gniazdo.getLocalPort();
    }

    public void stop() throws IOException {
        gniazdo.close();
    }

    /** One request, HTTP/1.1 without keep-alive: request line, headers, a Content-Length body. */
    private void obsluz(InputStream in, OutputStream out) throws IOException {
        URI uri = URI.create(linia(in).split(" ")[1]);
        Map<String, String> naglowki = new HashMap<>();
        for (String l = linia(in); !l.isEmpty(); l = linia(in)) {
            naglowki.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
        }
        String cialo = new String(in.readNBytes(Integer.parseInt(naglowki.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
        List<String> odpNaglowki = new ArrayList<>();
        byte[] odp = odpowiedz(uri, naglowki.get("cookie"), cialo, odpNaglowki);
        StringBuilder h = new StringBuilder(odp == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
        for (String n : odpNaglowki) h.append(n).append("\r\n");
        h.append("Content-Length: ").append(odp == null ? 0 : odp.length).append("\r\nConnection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (odp != null) out.write(odp);
        out.flush();
    }

    private static String linia(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    List<Map<String, String>> t(String nazwa) {
        return tabele.get(nazwa);
    }

    Map<String, String> znajdz(String tabela, String kolumna, String wartosc) {
        for (Map<String, String> w : t(tabela)) {
            if (w.get(kolumna) != null && w.get(kolumna).equalsIgnoreCase(wartosc)) return w;
        }
        return null;
    }

    String ustawienie(String nazwa) {
        return znajdz("ustawienia", "nazwa", nazwa).get("wartosc");
    }

    private synchronized byte[] odpowiedz(URI uri, String cookie, String cialo, List<String> naglowki) throws IOException {
        Map<String, String> p = new HashMap<>();
        parametry(uri.getRawQuery(), p);
        parametry(cialo, p);
        String user = null;
        Matcher m = Pattern.compile(COOKIE + "=(\\w+)").matcher(cookie == null ? "" : cookie);
        if (m.find()) user = sesje.get(m.group(1));

        String sciezka = uri.getPath();
        if (sciezka.endsWith("/ops/install/ops.apk")) {
            Path apk = katalog.resolve(ustawienie("apk"));
            return Files.exists(apk) ? Files.readAllBytes(apk) : null;
        }
        Object wynik;
        if (sciezka.endsWith("/ops/login_action.php")) wynik = login(p, naglowki);
        else if (user == null) wynik = bezSesji(sciezka, p.get("polecenie"));
        else if (sciezka.endsWith("/ops/stan_magazynu_query.php")) wynik = stanMagazynu(p);
        else if (sciezka.endsWith("/ops/rw_monitor_query.php")) wynik = rwMonitor(p, user);
        else if (sciezka.endsWith("/ops/inwent_query.php")) wynik = inwent(p, user);
        else wynik = null;
        return wynik == null ? null : json(wynik).getBytes(StandardCharsets.UTF_8);
    }

    private static void parametry(String s, Map<String, String> p) {
        if (s == null) return;
        for (String para : s.split("&")) {
            int i = para.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(para.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(para.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- login_action.php

    private Object login(Map<String, String> p, List<String> naglowki) {
        if ("ver".equals(p.get("action"))) {
            return obiekt("success", "true", "errorMsg", "", "v", ustawienie("wersja"));
        }
        String dane = new String(Base64.getMimeDecoder().decode(p.getOrDefault("dane", "")), StandardCharsets.UTF_8);
        Map<String, String> u = znajdz("uzytkownicy", "login", poleJson(dane, "login"));
        if (u == null || !u.get("haslo").equals(poleJson(dane, "pass"))) {
            return obiekt("success", "false", "errorMsg", "Nieprawidłowy login lub hasło");
        }
        String sesja = UUID.randomUUID().toString().replace("-", "");
        sesje.put(sesja, u.get("id"));
        naglowki.add("Set-Cookie: " + COOKIE + "=" + sesja + "; path=/");
        String upr = json(obiekt("SM", u.get("SM"), "MRW", u.get("MRW"), "INWENT", u.get("INWENT")));
        return obiekt("success", "true", "errorMsg", upr, "x", u.get("id"),
                "v", ustawienie("wersja"), "k", ustawienie("klucz"));
    }

    /** The value of a string field in the JSON text that the app sends Base64-encoded. */
    private static String poleJson(String json, String pole) {
        Matcher m = Pattern.compile("\"" + pole + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    /** Without a valid session every data command answers status "logoff" in its own shape. */
    private Object bezSesji(String sciezka, String polecenie) {
        if (sciezka.endsWith("/ops/inwent_query.php") && "get_jm".equals(polecenie)) return new ArrayList<>();
        if ("set_poz_arkuszy".equals(polecenie)) return obiekt("success", false, "info", "Sesja wygasła");
        return obiekt("status", "logoff", "new_id", "0", "rows", new ArrayList<>(), "features", new ArrayList<>());
    }

    // ---------------------------------------------------------------- stan_magazynu_query.php

    private Object stanMagazynu(Map<String, String> p) {
        String polecenie = p.getOrDefault("polecenie", "");
        if (polecenie.equals("indeksy")) {
            String szukaj = p.getOrDefault("szukaj", "").toLowerCase();
            List<Object> rows = new ArrayList<>();
            for (Map<String, String> i : t("indeksy")) {
                if (i.get("indeks").toLowerCase().contains(szukaj) || i.get("nazwa").toLowerCase().contains(szukaj)) {
                    rows.add(obiekt("indeks", i.get("indeks"), "nazwa", i.get("nazwa")));
                }
            }
            return obiekt("status", "logon", "rows", rows);
        }
        if (polecenie.equals("get_indeks")) {
            Map<String, String> i = znajdz("indeksy", "indeks", p.get("indeks"));
            if (i == null) return obiekt("status", "logon");
            Map<String, Object> o = obiekt("status", "logon", "nazwa", i.get("nazwa"), "jm", i.get("jm"),
                    "grupa", i.get("grupa"), "ilosc", i.get("ilosc"),
                    "wart_ewid", liczba(new BigDecimal(i.get("ilosc")).multiply(new BigDecimal(i.get("cena")))),
                    "ewid_koszt", i.get("cena"), "magazyn_nazwa", i.get("magazyn"));
            for (String rodzaj : new String[]{"przych", "wyd"}) {
                Map<String, String> ostatni = null;
                for (Map<String, String> r : t("ruchy")) {
                    boolean przychod = new BigDecimal(r.get("ilosc")).signum() > 0;
                    if (r.get("indeks").equalsIgnoreCase(i.get("indeks")) && przychod == rodzaj.equals("przych")
                            && (ostatni == null || r.get("data").compareTo(ostatni.get("data")) >= 0)) ostatni = r;
                }
                o.put("last_nrdok_" + rodzaj, ostatni == null ? "" : ostatni.get("nrdok"));
                o.put("last_ilosc_" + rodzaj, ostatni == null ? "" : ostatni.get("ilosc"));
                o.put("last_data_" + rodzaj, ostatni == null ? "" : ostatni.get("data"));
            }
            return o;
        }
        if (polecenie.equals("poz")) {
            Map<String, String> i = znajdz("indeksy", "indeks", p.get("stow"));
            List<Map<String, Object>> rows = new ArrayList<>();
            BigDecimal przych = BigDecimal.ZERO, wyd = BigDecimal.ZERO;
            for (Map<String, String> r : t("ruchy")) {
                if (i == null || !r.get("indeks").equalsIgnoreCase(i.get("indeks"))) continue;
                BigDecimal ilosc = new BigDecimal(r.get("ilosc"));
                BigDecimal p1 = ilosc.signum() > 0 ? ilosc : BigDecimal.ZERO;
                BigDecimal w1 = ilosc.signum() < 0 ? ilosc : BigDecimal.ZERO;
                przych = przych.add(p1);
                wyd = wyd.add(w1);
                rows.add(obiekt("NRDOK", r.get("nrdok"), "DATA", r.get("data"), "JM", i.get("jm"),
                        "ILOSC", liczba(ilosc), "ILOSC_PRZYCH", liczba(p1), "ILOSC_WYD", liczba(w1)));
            }
            sortuj(rows, p.get("sort"), "ASC");
            return obiekt("status", "logon", "rows", rows, "suma", obiekt("ILOSC_PRZYCH", liczba(przych),
                    "ILOSC_WYD", liczba(wyd), "JM", i == null ? "" : i.get("jm")));
        }
        return null;
    }

    // ---------------------------------------------------------------- rw_monitor_query.php

    private Object rwMonitor(Map<String, String> p, String user) {
        String polecenie = p.getOrDefault("polecenie", "");
        Map<String, String> dok = znajdz("dokumenty", "nrdok", p.get("dok"));
        switch (polecenie) {
            case "dokumenty": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> d : t("dokumenty")) {
                    if (d.get("data").compareTo(p.getOrDefault("dod", "")) < 0 || d.get("data").compareTo(p.getOrDefault("ddo", "")) > 0) continue;
                    BigDecimal ilosc = BigDecimal.ZERO, wydano = BigDecimal.ZERO;
                    for (Map<String, String> poz : pozycje(d)) {
                        ilosc = ilosc.add(new BigDecimal(poz.get("ilosc")));
                        wydano = wydano.add(new BigDecimal(poz.get("ilosc_wyd")));
                    }
                    if ("dowyd".equals(p.get("status")) && wydano.compareTo(ilosc) >= 0) continue;
                    rows.add(obiekt("NRDOK", d.get("nrdok"), "DATA", d.get("data"), "ILOSC", liczba(ilosc), "ILOSC_WYD", liczba(wydano)));
                }
                sortuj(rows, "DATA", "DESC");
                return obiekt("status", "logon", "rows", rows);
            }
            case "dok_szcz":
                if (dok == null) return obiekt("status", "logon", "data_wyst", "", "wystawil", "", "pobral", "", "mdostawy", "");
                return obiekt("status", "logon", "data_wyst", dok.get("data"), "wystawil", dok.get("wystawil"),
                        "pobral", dok.get("pobral"), "mdostawy", dok.get("mdostawy"));
            case "poz": {
                List<Object> features = new ArrayList<>();
                for (Map<String, String> poz : pozycje(dok)) {
                    Map<String, String> i = znajdz("indeksy", "indeks", poz.get("indeks"));
                    features.add(obiekt("stowaru", i.get("indeks"), "nazwa", i.get("nazwa"), "jm", i.get("jm"),
                            "ilosc", poz.get("ilosc"), "ilosc_wyd", poz.get("ilosc_wyd"), "ilosc_do_wyd", liczba(doWydania(poz)),
                            "akt_stan_mag", i.get("ilosc")));
                }
                return obiekt("status", "logon", "features", features);
            }
            case "dok_wydania": {
                List<Map<String, Object>> features = new ArrayList<>();
                for (Map<String, String> w : t("wydania")) {
                    if (dok == null || !w.get("iddok").equals(dok.get("iddok"))) continue;
                    Map<String, String> i = znajdz("indeksy", "indeks", w.get("indeks"));
                    features.add(obiekt("stowaru", i.get("indeks"), "nazwa", i.get("nazwa"), "jm", i.get("jm"),
                            "ilosc_wyd", w.get("ilosc"), "data_wyd", w.get("data_wyd"),
                            "user_nazwa", znajdz("uzytkownicy", "id", w.get("user_id")).get("nazwisko_imie")));
                }
                String sort = p.getOrDefault("sort", "DATA_WYD");
                sortuj(features, sort.equals("STOWARU") ? "stowaru" : sort.equals("USER_WYD") ? "user_nazwa" : "data_wyd", "ASC");
                return obiekt("status", "logon", "features", features);
            }
            case "poz_dok_do_wyd": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> poz : t("pozycje")) {
                    if (!poz.get("indeks").equalsIgnoreCase(p.get("stow")) || doWydania(poz).signum() <= 0) continue;
                    Map<String, String> d = znajdz("dokumenty", "iddok", poz.get("iddok"));
                    rows.add(obiekt("IDDOK", d.get("iddok"), "NRDOK", d.get("nrdok"), "DATA", d.get("data"),
                            "JM", znajdz("indeksy", "indeks", poz.get("indeks")).get("jm"),
                            "ILOSC", poz.get("ilosc"), "ILOSC_DO_WYD", liczba(doWydania(poz))));
                }
                String[] sort = p.getOrDefault("sort", "DATA").split(" ");
                sortuj(rows, sort[0], sort.length > 1 ? sort[1] : "ASC");
                return obiekt("status", "logon", "rows", rows);
            }
            case "set_poz_dok_do_wydania_checked": {
                String newId = "0";
                for (String iddok : p.getOrDefault("dok", "").split(",")) {
                    for (Map<String, String> poz : pozycje(znajdz("dokumenty", "iddok", iddok))) {
                        if (poz.get("indeks").equalsIgnoreCase(p.get("indeks")) && doWydania(poz).signum() > 0) {
                            newId = wydaj(poz, doWydania(poz), user);
                        }
                    }
                }
                return obiekt("new_id", newId);
            }
            case "set_poz_all": {
                String newId = "0";
                for (Map<String, String> poz : pozycje(dok)) {
                    if (doWydania(poz).signum() > 0) newId = wydaj(poz, doWydania(poz), user);
                }
                return obiekt("new_id", newId);
            }
            case "set_poz": {
                BigDecimal ilosc;
                try {
                    ilosc = new BigDecimal(p.getOrDefault("ilosc", "").replace(',', '.'));
                } catch (NumberFormatException e) {
                    return obiekt("new_id", "0");
                }
                for (Map<String, String> poz : pozycje(dok)) {
                    if (poz.get("indeks").equalsIgnoreCase(p.get("stowaru")) && ilosc.signum() > 0 && ilosc.compareTo(doWydania(poz)) <= 0) {
                        return obiekt("new_id", wydaj(poz, ilosc, user));
                    }
                }
                return obiekt("new_id", "0");
            }
            default:
                return null;
        }
    }

    private List<Map<String, String>> pozycje(Map<String, String> dok) {
        List<Map<String, String>> wynik = new ArrayList<>();
        for (Map<String, String> poz : t("pozycje")) {
            if (dok != null && poz.get("iddok").equals(dok.get("iddok"))) wynik.add(poz);
        }
        return wynik;
    }

    private static BigDecimal doWydania(Map<String, String> poz) {
        return new BigDecimal(poz.get("ilosc")).subtract(new BigDecimal(poz.get("ilosc_wyd")));
    }

    /** Issues ilosc of the position: lowers the stock, adds a movement and an issue entry. */
    private String wydaj(Map<String, String> poz, BigDecimal ilosc, String user) {
        Map<String, String> i = znajdz("indeksy", "indeks", poz.get("indeks"));
        Map<String, String> d = znajdz("dokumenty", "iddok", poz.get("iddok"));
        poz.put("ilosc_wyd", liczba(new BigDecimal(poz.get("ilosc_wyd")).add(ilosc)));
        i.put("ilosc", liczba(new BigDecimal(i.get("ilosc")).subtract(ilosc)));
        Map<String, String> ruch = new LinkedHashMap<>();
        ruch.put("indeks", i.get("indeks"));
        ruch.put("nrdok", d.get("nrdok"));
        ruch.put("data", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        ruch.put("ilosc", liczba(ilosc.negate()));
        t("ruchy").add(ruch);
        String id = String.valueOf(t("wydania").size() + 1);
        Map<String, String> w = new LinkedHashMap<>();
        w.put("id", id);
        w.put("iddok", d.get("iddok"));
        w.put("indeks", i.get("indeks"));
        w.put("ilosc", liczba(ilosc));
        w.put("data_wyd", teraz());
        w.put("user_id", user);
        t("wydania").add(w);
        return id;
    }

    // ---------------------------------------------------------------- inwent_query.php

    private Object inwent(Map<String, String> p, String user) {
        String polecenie = p.getOrDefault("polecenie", "");
        switch (polecenie) {
            case "arkusze": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> a : t("arkusze")) {
                    if (a.get("data").compareTo(p.getOrDefault("dod", "")) < 0 || a.get("data").compareTo(p.getOrDefault("ddo", "")) > 0) continue;
                    if ("O".equals(p.get("status")) && !"O".equals(a.get("status"))) continue;
                    int wszystkie = 0, spisane = 0;
                    for (Map<String, String> poz : t("arkusz_pozycje")) {
                        if (!poz.get("arkusz_id").equals(a.get("id"))) continue;
                        wszystkie++;
                        if (poz.get("ilosc_spis") != null) spisane++;
                    }
                    rows.add(obiekt("ID", a.get("id"), "KOD", a.get("kod"), "NAZWA", a.get("nazwa"), "DATA_ARKUSZA", a.get("data"),
                            "STATUS", a.get("status"), "UPR", uprawnienie(a.get("id"), user), "ILOSC_POZYCJI", String.valueOf(wszystkie),
                            "ILOSC_SPIS", String.valueOf(spisane), "ILOSC_DO_SPIS", String.valueOf(wszystkie - spisane)));
                }
                sortuj(rows, p.getOrDefault("sort", "DATA_ARKUSZA"), p.getOrDefault("order", "ASC"));
                return obiekt("rows", rows);
            }
            case "poz": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> poz : t("arkusz_pozycje")) {
                    if (poz.get("arkusz_id").equals(p.get("arkusz_id")) && (poz.get("ilosc_spis") == null) == "dospisania".equals(p.get("jakie"))) {
                        rows.add(pozycjaArkusza(poz));
                    }
                }
                return obiekt("status", "logon", "rows", rows);
            }
            case "get_indeks": {
                Map<String, String> poz = znajdz("arkusz_pozycje", "id", p.get("id"));
                Map<String, String> i = znajdz("indeksy", "indeks", poz.get("indeks"));
                return obiekt("status", "logon", "nazwa", i.get("nazwa"), "jm", i.get("jm"), "grupa", i.get("grupa"),
                        "ilosc", i.get("ilosc"), "magazyn_nazwa", i.get("magazyn"), "ILOSC_SPIS", poz.get("ilosc_spis"),
                        "JM_SPIS", poz.get("jm_spis"), "DATA_SPIS", poz.get("data_spis"),
                        "USER_SPIS_NAZWISKO_IMIE", nazwisko(poz.get("user_id")));
            }
            case "get_jm":
                List<Object> jm = new ArrayList<>();
                for (String j : jednostki(p.get("x"))) jm.add(obiekt("JM", j));
                return jm;
            case "set_poz_arkuszy":
                return zapiszSpis(p, user);
            case "poz_hist_spis":
            case "poz_log_spis": {
                boolean log = polecenie.equals("poz_log_spis");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> s : t(log ? "spis_log" : "arkusz_pozycje")) {
                    if (!s.get("indeks").equalsIgnoreCase(p.get("stow")) || s.get("ilosc_spis") == null) continue;
                    if (log && !s.get("arkusz_id").equals(p.get("arkusz_id"))) continue;
                    Map<String, String> a = znajdz("arkusze", "id", s.get("arkusz_id"));
                    rows.add(obiekt("ARKUSZ_KOD", a.get("kod"), "NAZWA", a.get("nazwa"), "DATA_SPIS", s.get("data_spis"),
                            "USER_SPIS_NAZWISKO_IMIE", nazwisko(s.get("user_id")), "ILOSC_SPIS", s.get("ilosc_spis"), "JM_SPIS", s.get("jm_spis")));
                }
                String sort = p.getOrDefault("sort", "DATA_SPIS");
                sortuj(rows, sort.equals("KOD") ? "ARKUSZ_KOD" : sort.equals("NAZWISKO_IMIE") ? "USER_SPIS_NAZWISKO_IMIE" : sort,
                        p.getOrDefault("order", "ASC"));
                return obiekt("status", "logon", "rows", rows);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> pozycjaArkusza(Map<String, String> poz) {
        Map<String, String> i = znajdz("indeksy", "indeks", poz.get("indeks"));
        return obiekt("ID", poz.get("id"), "STOWARU", i.get("indeks"), "NAZWA", i.get("nazwa"), "SMAGAZYN", poz.get("smagazyn"),
                "ILOSC_STAN_MAG", i.get("ilosc"), "JM_MAG", i.get("jm"), "ILOSC_SPIS", poz.get("ilosc_spis"),
                "JM_SPIS", poz.get("jm_spis"), "DATA_SPIS", poz.get("data_spis"), "ID_USER_SPIS", poz.get("user_id"),
                "USER_SPIS_NAZWISKO_IMIE", nazwisko(poz.get("user_id")));
    }

    private String uprawnienie(String arkuszId, String user) {
        for (Map<String, String> u : t("uprawnienia")) {
            if (u.get("arkusz_id").equals(arkuszId) && u.get("user_id").equals(user)) return u.get("upr");
        }
        return null;
    }

    private String nazwisko(String user) {
        Map<String, String> u = user == null ? null : znajdz("uzytkownicy", "id", user);
        return u == null ? null : u.get("nazwisko_imie");
    }

    private List<String> jednostki(String indeks) {
        List<String> jm = new ArrayList<>();
        Map<String, String> i = znajdz("indeksy", "indeks", indeks);
        if (i != null) jm.add(i.get("jm"));
        for (Map<String, String> j : t("jednostki")) {
            if (j.get("indeks").equalsIgnoreCase(indeks)) jm.add(j.get("jm"));
        }
        return jm;
    }

    /** Records a count under the rule of Inwent_Fragment1.isWriteEnabled, and logs it. */
    private Object zapiszSpis(Map<String, String> p, String user) {
        Map<String, String> poz = znajdz("arkusz_pozycje", "id", p.get("ID"));
        if (poz == null) return obiekt("success", false, "info", "Nie ma takiej pozycji arkusza");
        if (!"O".equals(znajdz("arkusze", "id", poz.get("arkusz_id")).get("status"))) {
            return obiekt("success", false, "info", "Arkusz jest zamknięty");
        }
        String upr = String.valueOf(uprawnienie(poz.get("arkusz_id"), user));
        boolean wolno = ((upr.equals("ADD") || upr.equals("RWOWN")) && poz.get("ilosc_spis") == null)
                || (upr.equals("RWOWN") && user.equals(poz.get("user_id")))
                || upr.equals("RWALL") || upr.equals("RWALLKOR") || upr.equals("ALL");
        if (!wolno) return obiekt("success", false, "info", "Brak uprawnień do zapisu tej pozycji");
        BigDecimal ilosc;
        try {
            ilosc = new BigDecimal(p.getOrDefault("ILOSC_SPIS", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return obiekt("success", false, "info", "Ilość nie jest liczbą");
        }
        if (!jednostki(poz.get("indeks")).contains(p.get("JM_SPIS"))) {
            return obiekt("success", false, "info", "Nieprawidłowa jednostka");
        }
        poz.put("ilosc_spis", liczba(ilosc));
        poz.put("jm_spis", p.get("JM_SPIS"));
        poz.put("data_spis", teraz());
        poz.put("user_id", user);
        Map<String, String> log = new LinkedHashMap<>();
        log.put("arkusz_id", poz.get("arkusz_id"));
        log.put("indeks", poz.get("indeks"));
        log.put("ilosc_spis", poz.get("ilosc_spis"));
        log.put("jm_spis", poz.get("jm_spis"));
        log.put("data_spis", poz.get("data_spis"));
        log.put("user_id", user);
        t("spis_log").add(log);
        return obiekt("success", true, "info", "Zapisano spis");
    }

    // ---------------------------------------------------------------- helpers

    private static String teraz() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String liczba(BigDecimal b) {
        return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
    }

    /** Sorts by a column; numbers by value, other text as text; nulls last. */
    private static void sortuj(List<Map<String, Object>> rows, String kolumna, String kierunek) {
        Comparator<Map<String, Object>> c = (a, b) -> {
            Object x = a.get(kolumna), y = b.get(kolumna);
            if (x == null || y == null) return x == y ? 0 : x == null ? 1 : -1;
            try {
                return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
            } catch (NumberFormatException e) {
                return x.toString().compareTo(y.toString());
            }
        };
        rows.sort("DESC".equalsIgnoreCase(kierunek) ? c.reversed() : c);
    }

    private static Map<String, Object> obiekt(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            List<String> czesci = new ArrayList<>();
            for (Object e : (List<?>) o) czesci.add(json(e));
            return "[" + String.join(",", czesci) + "]";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < ' ') sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
