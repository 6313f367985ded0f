package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * The community paths of the stand-in server over HTTP: each answer follows from earlier requests.
 */
public class CommunityRoutesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        for (long uid = 1; uid <= 2; uid++) {
            server.state.addUser(uid);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guildJoinsOnlyWhenTheChairmanAgrees() throws Exception {
        Map<?, ?> created = call("POST", "/group/create", "sid", "sid1", "gameId", "1", "name", "Red Wolves", "region", "11");
        String id = (String) ((Map<?, ?>) created.get("data")).get("id");
        assertEquals("Red Wolves", first(call("GET", "/game/groupList", "gameId", "1", "page", "1")).get("name"));
        assertEquals(0, ((List<?>) call("GET", "/game/groupList", "gameId", "1", "page", "2").get("data")).size());

        call("POST", "/group/apply", "sid", "sid2", "groupId", id, "message", "hi");
        assertEquals("1", ((Map<?, ?>) call("GET", "/personal/notice", "sid", "sid1").get("data")).get("new_member"));
        assertEquals(1.0, call("POST", "/group/kickOut", "sid", "sid2", "groupId", id, "uid", "1").get("status"));
        assertEquals("0", first(call("GET", "/group/applyList", "sid", "sid1", "groupId", id, "page", "1")).get("status"));
        assertEquals(1, ((List<?>) call("GET", "/group/getMemberList", "groupId", id).get("data")).size());

        assertEquals(true, call("POST", "/group/agreeJoin", "sid", "sid1", "groupId", id, "uid", "2").get("data"));
        List<?> members = (List<?>) call("GET", "/group/getMemberList", "groupId", id).get("data");
        assertEquals("0", ((Map<?, ?>) members.get(1)).get("authority"));
        assertEquals("Asia 1", ((Map<?, ?>) call("GET", "/group/homeInfo", "sid", "sid2", "groupId", id).get("data")).get("region"));
        assertEquals(30007.0, call("GET", "/group/homeInfo", "sid", "nobody", "groupId", id).get("status"));
    }

    @Test
    public void uploadIsServedAndTheBundleHoldsThePages() throws Exception {
        String boundary = "b0undary";
        byte[] body = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"ico_upload\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        HttpURLConnection up = open("POST", "/fileUpload/oss?md5=x");
        up.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        up.getOutputStream().write(body);
        String url = (String) ((Map<?, ?>) new Gson().fromJson(new String(read(up.getInputStream()), StandardCharsets.UTF_8),
                Map.class).get("data")).get("url");
        assertEquals("PNGDATA", new String(read(new URL(url).openStream()), StandardCharsets.UTF_8));

        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(read(open("GET", "/dist.zip").getInputStream())));
        StringBuilder names = new StringBuilder();
        for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            names.append(e.getName()).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains("index/guild.html"));
    }

    private Map<?, ?> first(Map<?, ?> answer) {
        return (Map<?, ?>) ((List<?>) answer.get("data")).get(0);
    }

    private Map<?, ?> call(String method, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = open(method, method.equals("GET") ? path + "?" + form : path);
        if (method.equals("POST")) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new String(read(connection.getInputStream()), StandardCharsets.UTF_8), Map.class);
    }

    private HttpURLConnection open(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(method.equals("POST"));
        return connection;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
