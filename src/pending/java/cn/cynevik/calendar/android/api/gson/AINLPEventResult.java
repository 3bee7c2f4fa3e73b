/*
 * Turns a parsed API reply into an AiResponse. The payload holds a body with an all-day flag,
 * text, time_index and timestamps in seconds, plus a list of event codes and a list of reply
 * strings. transBean2Response builds the response from the first reply, an action code taken from
 * the first event, and the body values converted to milliseconds.
 */
package cn.cynevik.calendar.android.api.gson;

import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

import u.AiResponse;

public class AINLPEventResult extends ApiResult {

    private DataBean data;

    /**
     * Maps the first event code: 1 gives 3 and 2 gives 2. Any other code, null data, or a missing
     * or empty event list gives 0. Later codes are ignored, so [2, 1] gives 2.
     */
    public int getActionCode() {
        if (data != null && data.event != null && !data.event.isEmpty()) {
            int type = data.event.get(0);
            if (type == 1) {
                return 3;
            } else if (type == 2) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Only the first reply is used; with no data or no replies the result is "" rather than null.
     */
    public String getAiText() {
        if (data != null && data.reply != null && !data.reply.isEmpty()) {
            return data.reply.get(0);
        }
        return "";
    }

    public AiResponse transBean2Response() {
        AiResponse response = new AiResponse(getAiText(), getActionCode());
        // Without a body, the response keeps only the text and action code from its constructor.
        if (data != null && data.body != null) {
            // Start and end may be null when timestamp has too few entries; for example, [100]
            // sets start to 100000 and end to null.
            response.setStartTime(data.body.getStartTimeMs());
            response.setEndTime(data.body.getEndTimeMs());
            response.setText(data.body.getText());
            response.setAllDay(data.body.isAllDay());
            response.setTimeIndex(data.body.time_index);
        }
        // The whole event list is appended, not only the first code that getActionCode read.
        if (data != null && data.event != null && !data.event.isEmpty()) {
            response.getEvents().addAll(data.event);
        }
        return response;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private BodyBean body;
        private List<Integer> event;
        private List<String> reply;

        public BodyBean getBody() {
            return body;
        }

        public List<Integer> getEvent() {
            return event;
        }

        public List<String> getReply() {
            return reply;
        }

        public void setBody(BodyBean body) {
            this.body = body;
        }

        public void setEvent(List<Integer> event) {
            this.event = event;
        }

        public void setReply(List<String> reply) {
            this.reply = reply;
        }

        public static class BodyBean {
            private int is_allday;
            private String text;
            private List<List<Integer>> time_index;
            private List<Long> timestamp;
            private String type;

            /**
             * The second timestamp times 1000; this needs at least two entries, so [100, 160]
             * returns 160000 and [100] returns null.
             */
            public Long getEndTimeMs() {
                if (this.timestamp != null && timestamp.size() > 1) {
                    return this.timestamp.get(1) * 1000;
                }
                return null;
            }

            /**
             * The first timestamp converted from seconds to milliseconds; null for a null or empty
             * list.
             */
            public Long getStartTimeMs() {
                if (this.timestamp != null && timestamp.size() > 0) {
                    return this.timestamp.get(0) * 1000;
                }
                return null;
            }

            public int getIs_allday() {
                return is_allday;
            }

            public String getText() {
                return text;
            }

            public List<List<Integer>> getTime_index() {
                return time_index;
            }

            public List<Long> getTimestamp() {
                return timestamp;
            }

            public String getType() {
                return type;
            }

            /**
             * True only when is_allday is 1; the values 0 or 2, or a missing key, all give false.
             */
            public boolean isAllDay() {
                return is_allday == 1;
            }

            public void setIs_allday(int is_allday) {
                this.is_allday = is_allday;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setTime_index(List<List<Integer>> time_index) {
                this.time_index = time_index;
            }

            public void setTimestamp(List<Long> timestamp) {
                this.timestamp = timestamp;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
