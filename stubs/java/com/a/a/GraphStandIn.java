package com.a.a;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the sign-in and Graph servers, which are not rebuilt: the users, their friends and
 * their scores for this app are held in memory, seeded from facebook/graph.json, and every answer
 * is made from that state. Avatars are handed out as the URLs of the PNGs beside the data file.
 */
final class GraphStandIn {
    private static GraphStandIn server;

    final long me;
    final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();
    final List<Long> friends = new ArrayList<Long>();
    final Map<Long, Integer> scores = new HashMap<Long, Integer>();

    static synchronized GraphStandIn server() {
        if (server == null) server = new GraphStandIn();
        return server;
    }

    private GraphStandIn() {
        try {
            InputStream in = GraphStandIn.class.getResourceAsStream("/facebook/graph.json");
            JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            me = seed.getLong("me");
            JSONArray list = seed.getJSONArray("users");
            for (int n = 0; n < list.length(); n++) {
                JSONObject user = list.getJSONObject(n);
                users.put(user.getLong("id"), user);
                if (user.has("score")) scores.put(user.getLong("id"), user.getInt("score"));
            }
            JSONArray mine = users.get(me).getJSONArray("friends");
            for (int n = 0; n < mine.length(); n++) friends.add(mine.getLong(n));
        } catch (Exception ex) {
            throw new IllegalStateException("facebook/graph.json", ex);
        }
    }

    synchronized String answer(e session, String path, Bundle params, String httpMethod) throws FileNotFoundException {
        try {
            if (path == null && "fql.query".equals(params.getString("method"))) return appUsers();
            if ((session.appId + "/scores").equals(path) && "GET".equals(httpMethod)) return appScores();
            if ("me/scores".equals(path) && "POST".equals(httpMethod)) {
                scores.put(me, Integer.parseInt(params.getString("score")));
                return "true";
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        // The Graph servers answer many paths, but this stub answers only three requests: the FQL
        // app-user query, a GET of the app's scores, and a POST of the signed-in user's score. Any
        // other path, method or parameter set ends here as a FileNotFoundException, which the
        // runner hands to the listener.
        throw new FileNotFoundException(httpMethod + " " + path);
    }

    // the signed-in user first, then the friends who use the app
    private String appUsers() throws JSONException {
        JSONArray answer = new JSONArray();
        List<Long> ids = new ArrayList<Long>(friends);
        ids.add(0, me);
        for (Long id : ids) {
            JSONObject user = users.get(id);
            if (id != me && !user.optBoolean("appUser")) continue;
            JSONObject row = new JSONObject();
            row.put("uid", id);
            row.put("name", user.getString("name"));
            row.put("pic_square", GraphStandIn.class.getResource("/facebook/" + user.getString("avatar")).toString());
            answer.put(row);
        }
        return answer.toString();
    }

    // highest first, as the scores API answers
    private String appScores() throws JSONException {
        List<Long> ids = new ArrayList<Long>(scores.keySet());
        Collections.sort(ids, (x, y) -> scores.get(y) - scores.get(x));
        JSONArray data = new JSONArray();
        for (Long id : ids) {
            JSONObject user = new JSONObject();
            user.put("id", Long.toString(id));
            user.put("name", users.get(id).getString("name"));
            JSONObject entry = new JSONObject();
            entry.put("user", user);
            entry.put("score", scores.get(id));
            data.put(entry);
        }
        return new JSONObject().put("data", data).toString();
    }
}
