/*
 * Answers the map requests from the places in the Store rather than from real map data. Each route
 * passes its Request to one method. That method parses coordinates through Geo, turns Baidu or GPS
 * input into GCJ-02, ranks places with store.placesByDistance, and builds addresses from the
 * nearest place.
 */
package replacement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The map services, computed from the places the Store holds:
 * <ul>
 * <li>/ag/coord/convert: Baidu's coordinate conversion (com.mivovel.bean.BaseURL), arithmetic;</li>
 * <li>/api/getaddressbylngb: Juhe's address of a Baidu coordinate (BaseURL), the nearest place;</li>
 * <li>/v3/geocode/regeo, /v3/geocode/geo, /v3/place/search: what the AMap stand-ins
 * (com.amap.api.services.*, com.amap.api.location.*) ask, at http://restapi.amap.example.</li>
 * </ul>
 */
final class MapApi {
    private final Store store;

    private MapApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final MapApi api = new MapApi(store);
        server.route("/ag/coord/convert", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.convert(request);
            }
        });
        server.route("/api/getaddressbylngb", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.baiduAddress(request);
            }
        });
        server.route("/v3/geocode/regeo", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.regeo(request);
            }
        });
        server.route("/v3/geocode/geo", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.geo(request);
            }
        });
        server.route("/v3/place/search", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.placeSearch(request);
            }
        });
    }

    /** from, to (0 GPS, 2 Google/GCJ-02, 4 Baidu), x = lng, y = lat; answers x, y Base64-encoded. */
    Reply convert(Request request) {
        try {
            double x = Double.parseDouble(request.param("x"));
            double y = Double.parseDouble(request.param("y"));
            double[] out = Geo.convert(request.intParam("from", Geo.GPS), request.intParam("to", Geo.BAIDU), x, y);
            return Reply.json(Reply.obj("error", 0, "x", base64(String.valueOf(out[0])), "y", base64(String.valueOf(out[1]))));
        } catch (RuntimeException e) {
            return Reply.json(Reply.obj("error", 1));
        }
    }

    /** lngx, lngy: a Baidu coordinate; answers the nearest place as the address there. */
    Reply baiduAddress(Request request) {
        try {
            double lng = Double.parseDouble(request.param("lngx"));
            double lat = Double.parseDouble(request.param("lngy"));
            double[] gcj = Geo.bdToGcj(lng, lat);
            Store.Place place = nearest(gcj[0], gcj[1]);
            if (place == null) return Reply.json(Reply.obj("resultcode", "202", "reason", "no address", "row", null));
            Map<String, Object> result = Reply.obj(
                    "location", Reply.obj("lng", lng, "lat", lat),
                    "formatted_address", formatted(place),
                    "business", place.name,
                    "addressComponent", Reply.obj("province", place.province, "city", place.city,
                            "district", place.district, "street", place.address, "street_number", ""),
                    "cityCode", place.cityCode);
            return Reply.json(Reply.obj("resultcode", "200", "reason", "OK", "row", Reply.obj("status", 0, "result", result)));
        } catch (RuntimeException e) {
            return Reply.json(Reply.obj("resultcode", "201", "reason", "bad coordinate", "row", null));
        }
    }

    /**
     * location = "lng,lat" (coordsys gps: WGS-84, else GCJ-02), radius in metres: the address of
     * the nearest place and the places within radius, nearest first.
     */
    Reply regeo(Request request) {
        double[] at = Geo.parse(request.param("location"));
        if (at == null) return Reply.json(Reply.obj("status", "0", "info", "INVALID_PARAMS"));
        if ("gps".equals(request.param("coordsys"))) at = Geo.wgsToGcj(at[0], at[1]);
        double radius = request.intParam("radius", 1000);
        Store.Place nearest = nearest(at[0], at[1]);
        List<Object> pois = new ArrayList<>();
        for (Store.Place place : store.placesByDistance(at[0], at[1])) {
            double d = Geo.distance(at[0], at[1], place.lng, place.lat);
            if (d > radius) break;
            pois.add(poi(place, d));
        }
        Map<String, Object> regeocode = nearest == null ? Reply.obj("formatted_address", "", "pois", pois)
                : Reply.obj("formatted_address", formatted(nearest), "province", nearest.province,
                "city", nearest.city, "district", nearest.district, "citycode", nearest.cityCode,
                "adcode", nearest.adCode, "pois", pois);
        return Reply.json(Reply.obj("status", "1", "info", "OK", "regeocode", regeocode));
    }

    /** address, city: the places whose name or road holds the address text, in that city. */
    Reply geo(Request request) {
        String address = request.param("address", "");
        String city = request.param("city", "");
        List<Object> geocodes = new ArrayList<>();
        if (!address.isEmpty()) {
            for (Store.Place place : store.places) {
                if (!inCity(place, city)) continue;
                if (place.name.contains(address) || address.contains(place.name) || place.address.contains(address)) {
                    geocodes.add(Reply.obj("formatted_address", formatted(place), "province", place.province,
                            "city", place.city, "district", place.district, "adcode", place.adCode,
                            "location", place.lng + "," + place.lat));
                }
            }
        }
        return Reply.json(Reply.obj("status", "1", "info", "OK", "count", geocodes.size(), "geocodes", geocodes));
    }

    /**
     * keywords (in name or road), types (in the category), city, location + radius (places within
     * radius, nearest first), page (from 0) and offset (page size, default 20).
     */
    Reply placeSearch(Request request) {
        String keywords = request.param("keywords", "");
        String types = request.param("types", "");
        String city = request.param("city", "");
        double[] at = Geo.parse(request.param("location"));
        double radius = request.intParam("radius", 3000);
        List<Store.Place> candidates = at == null ? new ArrayList<>(store.places) : store.placesByDistance(at[0], at[1]);
        List<Object> found = new ArrayList<>();
        for (Store.Place place : candidates) {
            double d = at == null ? 0 : Geo.distance(at[0], at[1], place.lng, place.lat);
            if (at != null && d > radius) continue;
            if (!inCity(place, city)) continue;
            if (!types.isEmpty() && !place.type.contains(types)) continue;
            if (!keywords.isEmpty() && !place.name.contains(keywords) && !place.address.contains(keywords)) continue;
            found.add(poi(place, d));
        }
        int size = Math.max(1, request.intParam("offset", 20));
        // Pages count from 0 here, while AMap's place search starts at page 1, so a client that
        // sends page=1 skips the first page. For example, with offset 20, from is 20.
        int from = Math.min(found.size(), Math.max(0, request.intParam("page", 0)) * size);
        List<Object> page = found.subList(from, Math.min(found.size(), from + size));
        // count is a JSON number here, whereas AMap sends it as a string.
        return Reply.json(Reply.obj("status", "1", "info", "OK", "count", found.size(), "pois", page));
    }

    private Store.Place nearest(double lng, double lat) {
        List<Store.Place> sorted = store.placesByDistance(lng, lat);
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    private static Map<String, Object> poi(Store.Place place, double distance) {
        return Reply.obj("id", place.id, "name", place.name, "type", place.type, "address", place.address,
                "location", place.lng + "," + place.lat, "distance", String.valueOf(Math.round(distance)),
                "cityname", place.city, "adname", place.district);
    }

    private static String formatted(Store.Place place) {
        String head = place.province.equals(place.city) ? place.province : place.province + place.city;
        return head + place.district + place.address + place.name;
    }

    /** Empty city matches all; else the city, district, city code or ad code must match. */
    private static boolean inCity(Store.Place place, String city) {
        return city.isEmpty() || place.city.contains(city) || city.contains(place.city.replace("市", ""))
                || place.district.contains(city) || city.equals(place.cityCode) || city.equals(place.adCode);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
