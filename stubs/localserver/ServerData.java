package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local replacement server's data file (see ApiServer), one tab-separated record a line,
 * '#' starts a comment. Kinds: account, type, item, event, huangli, festival, festival-update,
 * activity, version; their columns are named in the file's header. Dates are China time (UTC+8).
 */
final class ServerData {
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

    static final class Item {
        int id, typeId, parentId, isParent, recommended;
        String name, comment, icon;
        long updatedAt;
    }

    static final class Event {
        long time;
        String text, comment;
    }

    static final class HuangLi {
        long time;
        int year, month;
        String suit, avoid;
    }

    static final class Festival {
        int year;
        long day;
        String name;
        List<Long> holiday = new ArrayList<>(), workday = new ArrayList<>();
    }

    final Map<Integer, String> types = new LinkedHashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final Map<Integer, List<Event>> events = new LinkedHashMap<>();
    final Map<Integer, List<HuangLi>> huangli = new LinkedHashMap<>();
    final List<Festival> festivals = new ArrayList<>();
    final Map<Integer, Long> festivalUpdates = new LinkedHashMap<>();
    final List<Map<String, Object>> activities = new ArrayList<>();
    final List<Map<String, Object>> versions = new ArrayList<>();

    static ServerData load(Path file, AccountStore accounts) throws IOException {
        ServerData d = new ServerData();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            switch (c[0]) {
                case "account":
                    accounts.add(c[1], c[2], c[3], c[4]);
                    break;
                case "type":
                    d.types.put(Integer.parseInt(c[1]), c[2]);
                    break;
                case "item": {
                    Item it = new Item();
                    it.id = Integer.parseInt(c[1]);
                    it.typeId = Integer.parseInt(c[2]);
                    it.parentId = Integer.parseInt(c[3]);
                    it.isParent = Integer.parseInt(c[4]);
                    it.recommended = Integer.parseInt(c[5]);
                    it.name = c[6];
                    it.comment = c[7];
                    it.icon = c[8];
                    it.updatedAt = seconds(c[9]);
                    d.items.put(it.id, it);
                    break;
                }
                case "event": {
                    Event e = new Event();
                    e.time = seconds(c[2]);
                    e.text = c[3];
                    e.comment = c[4];
                    d.events.computeIfAbsent(Integer.parseInt(c[1]), k -> new ArrayList<>()).add(e);
                    break;
                }
                case "huangli": {
                    HuangLi h = new HuangLi();
                    LocalDate date = LocalDate.parse(c[2]);
                    h.time = date.atStartOfDay().toEpochSecond(ZONE);
                    h.year = date.getYear();
                    h.month = date.getMonthValue();
                    h.suit = c[3];
                    h.avoid = c[4];
                    d.huangli.computeIfAbsent(Integer.parseInt(c[1]), k -> new ArrayList<>()).add(h);
                    break;
                }
                case "festival": {
                    Festival f = new Festival();
                    f.day = seconds(c[1]);
                    f.year = LocalDate.parse(c[1]).getYear();
                    f.name = c[2];
                    for (String s : c[3].split(",")) if (!s.isEmpty()) f.holiday.add(seconds(s));
                    for (String s : c[4].split(",")) if (!s.isEmpty()) f.workday.add(seconds(s));
                    d.festivals.add(f);
                    break;
                }
                case "festival-update":
                    d.festivalUpdates.put(Integer.parseInt(c[1]), seconds(c[2]));
                    break;
                case "activity": {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("id", Integer.parseInt(c[1]));
                    a.put("type", Integer.parseInt(c[2]));
                    a.put("is_active", Integer.parseInt(c[3]));
                    a.put("title", c[4]);
                    a.put("img_url", c[5]);
                    a.put("url", c[6]);
                    d.activities.add(a);
                    break;
                }
                case "version": {
                    Map<String, Object> v = new LinkedHashMap<>();
                    v.put("version_code", Integer.parseInt(c[1]));
                    v.put("version_name", c[2]);
                    v.put("version_desc", c[3]);
                    v.put("download_url", c[4]);
                    v.put("market_url", c[5]);
                    v.put("force", Integer.parseInt(c[6]));
                    v.put("size", Integer.parseInt(c[7]));
                    v.put("update_time", seconds(c[8]));
                    d.versions.add(v);
                    break;
                }
                default:
                    throw new IOException("unknown record kind: " + c[0]);
            }
        }
        return d;
    }

    /** "2026-01-01" or "2026-01-01T08:30" in China time, as epoch seconds. */
    static long seconds(String date) {
        return date.contains("T") ? LocalDateTime.parse(date).toEpochSecond(ZONE)
                : LocalDate.parse(date).atStartOfDay().toEpochSecond(ZONE);
    }
}
