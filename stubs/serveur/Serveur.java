/*
 * Stand-in for the app's own server, which can't be had here: a small working replacement on the
 * JDK's HTTP server, keeping its data in SQLite (seeded from donnees.sql). It answers the calls
 * that the app makes, and keeps the messages and photos that it receives in its base and folder.
 */
package serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class Serveur {
    /** Value of the "valid" field that every call carries (Utils.motDePasse()). */
    static final String VALID = "motdepasse";
    static final int VERSION = 1;

    public final File dossier;
    public final Connection base;
    private final HttpServer http;

    public Serveur(int port, File dossier) throws IOException, SQLException {
        this.dossier = dossier;
        dossier.mkdirs();
        File fichier = new File(dossier, "serveur.db");
        boolean neuve = !fichier.exists();
        base = DriverManager.getConnection("jdbc:sqlite:" + fichier.getPath());
        if (neuve)
            try (InputStream in = Serveur.class.getResourceAsStream("donnees.sql"); Statement st = base.createStatement()) {
                st.executeUpdate(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/appli/connexion", x -> appel(x, this::connexion));
        http.createContext("/appli/inscription", x -> appel(x, this::inscription));
        http.createContext("/appli/contact", x -> appel(x, this::courrier));
        http.createContext("/appli/partage", x -> appel(x, this::courrier));
        http.createContext("/appli/typegenre", x -> appel(x, c -> donnees("", "type", "genre", "typegenre")));
        http.createContext("/appli/lieux", x -> appel(x, c -> donnees(c.getOrDefault("param1", ""), "lieux")));
        http.createContext("/appli/conditions.html", x -> page(x, "conditions.html"));
        http.createContext("/www/nouvelles.html", x -> page(x, "nouvelles.html"));
        http.start();
    }

    public void arreter() throws SQLException {
        http.stop(0);
        base.close();
    }

    interface Traitement {
        String traiter(Map<String, String> champs) throws SQLException, IOException;
    }

    /** A multipart POST whose "valid" field is right gets the answer of its treatment. */
    private void appel(HttpExchange x, Traitement traitement) throws IOException {
        int code = 200;
        String corps;
        try {
            Map<String, String> champs = champs(x);
            if (!"POST".equals(x.getRequestMethod()) || !VALID.equals(champs.get("valid"))) {
                code = 403;
                corps = "refus";
            } else synchronized (this) {
                corps = traitement.traiter(champs);
            }
        } catch (SQLException | RuntimeException e) {
            code = 500;
            corps = String.valueOf(e.getMessage());
        }
        repondre(x, code, corps.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private void page(HttpExchange x, String nom) throws IOException {
        try (InputStream in = Serveur.class.getResourceAsStream(nom)) {
            repondre(x, 200, in.readAllBytes(), "text/html; charset=utf-8");
        }
    }

    private static void repondre(HttpExchange x, int code, byte[] corps, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, corps.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(corps);
        }
    }

    /** Reads the text fields of a multipart/form-data body. */
    static Map<String, String> champs(HttpExchange x) throws IOException {
        Map<String, String> champs = new HashMap<>();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        byte[] octets = x.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary="))
            return champs;
        String limite = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String corps = new String(octets, StandardCharsets.UTF_8);
        for (String partie : corps.split(java.util.regex.Pattern.quote(limite))) {
            int fin = partie.indexOf("\r\n\r\n");
            int nom = partie.indexOf("name=\"");
            if (fin < 0 || nom < 0 || nom > fin)
                continue;
            String valeur = partie.substring(fin + 4);
            if (valeur.endsWith("\r\n"))
                valeur = valeur.substring(0, valeur.length() - 2);
            champs.put(partie.substring(nom + 6, partie.indexOf('"', nom + 6)), valeur);
        }
        return champs;
    }

    /** Log-in: the member's statut, or -1 (unknown e-mail or wrong password), -2 (suspended), -3 (not validated). */
    String connexion(Map<String, String> c) throws SQLException {
        int code = -1;
        try (PreparedStatement ps = base.prepareStatement("SELECT password, statut, valide, suspendu FROM membres WHERE email = ?")) {
            ps.setString(1, c.get("email"));
            ResultSet rs = ps.executeQuery();
            if (rs.next() && rs.getString(1).equals(c.get("password")))
                code = rs.getInt(4) != 0 ? -2 : rs.getInt(3) == 0 ? -3 : rs.getInt(2);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<connexion>\n");
        xml.append("<retour code=\"").append(code).append("\"/>\n").append(maj());
        try (Statement st = base.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, texte FROM messages ORDER BY id DESC LIMIT 1")) {
            if (rs.next())
                xml.append("<message id=\"").append(rs.getInt(1)).append("\" texte=\"").append(attr(rs.getString(2))).append("\"/>\n");
        }
        return xml.append("</connexion>\n").toString();
    }

    /** Registration: 1 when the e-mail is already used, else 0 and a validated basic member (no mail can be sent here). */
    String inscription(Map<String, String> c) throws SQLException {
        try (PreparedStatement ps = base.prepareStatement("INSERT OR IGNORE INTO membres VALUES (?, ?, 2, 1, 0)")) {
            ps.setString(1, c.get("email"));
            ps.setString(2, c.get("password"));
            return ps.executeUpdate() == 1 ? "0" : "1";
        }
    }

    /** Contact and share: the message, and the decoded photo if any, are kept; -1 for an unknown member. */
    String courrier(Map<String, String> c) throws SQLException, IOException {
        try (PreparedStatement ps = base.prepareStatement("SELECT 1 FROM membres WHERE email = ?")) {
            ps.setString(1, c.get("email"));
            if (!ps.executeQuery().next())
                return "-1";
        }
        String photo = null;
        if (c.containsKey("image")) {
            File f = File.createTempFile("photo-", ".jpg", dossier);
            Files.write(f.toPath(), Base64.getMimeDecoder().decode(c.get("image")));
            photo = f.getName();
        }
        try (PreparedStatement ps = base.prepareStatement(
                "INSERT INTO courrier (email, sujet, adresse, message, photo) VALUES (?, ?, ?, ?, ?)")) {
            ps.setString(1, c.get("email"));
            ps.setString(2, c.get("sujet"));
            ps.setString(3, c.get("adresse"));
            ps.setString(4, c.get("message"));
            ps.setString(5, photo);
            ps.executeUpdate();
        }
        return "00";
    }

    /** The rows of the tables, selected with the app's WHERE clause, in the app's XML. */
    String donnees(String clause, String... tables) throws SQLException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<donnees>\n");
        xml.append("<version value=\"").append(VERSION).append("\"/>\n");
        for (String table : tables)
            try (Statement st = base.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " " + clause)) {
                ResultSetMetaData md = rs.getMetaData();
                xml.append("<table name=\"").append(table).append("\" nbcol=\"").append(md.getColumnCount()).append('"');
                for (int i = 1; i <= md.getColumnCount(); i++)
                    xml.append(" col").append(i).append("=\"").append(md.getColumnName(i)).append("\" type").append(i)
                            .append("=\"").append(md.getColumnTypeName(i).toLowerCase()).append('"');
                xml.append(">\n");
                while (rs.next()) {
                    xml.append("<record");
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        xml.append(' ').append(md.getColumnName(i)).append("=\"").append(attr(rs.getString(i))).append('"');
                    xml.append("/>\n");
                }
                xml.append("</table>\n");
            }
        return xml.append(maj()).append("</donnees>\n").toString();
    }

    private String maj() throws SQLException {
        Map<String, String> dates = new HashMap<>();
        try (Statement st = base.createStatement(); ResultSet rs = st.executeQuery("SELECT nom, date FROM maj")) {
            while (rs.next())
                dates.put(rs.getString(1), rs.getString(2));
        }
        return "<maj typegenre=\"" + dates.get("typegenre") + "\" lieux=\"" + dates.get("lieux") + "\"/>\n";
    }

    private static String attr(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** Starts the server: arguments [port] [folder of its base and photos]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        File dossier = new File(args.length > 1 ? args[1] : "target/serveur");
        new Serveur(port, dossier);
        System.out.println("Serveur sur http://localhost:" + port + "/, données dans " + dossier.getAbsolutePath());
    }
}
