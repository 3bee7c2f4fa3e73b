/*
 * Maps a subscription id, given as a decimal string, to two per-id values: an Android drawable
 * resource id and a 32-bit int whose top byte is 0xFF on every path. Both lookups check the string
 * the same way and parse it to an int. They then dispatch through a large switch and fall back to
 * one shared default when the string is null, empty, non-numeric, too large for an int, or not
 * listed. The two switches are separate tables keyed by the same numbers; ids 109 and 401 appear
 * only in the icon table. Two int predicates test for ids 1148/1149 and 1153, which also have
 * their own cases in both tables. Nothing is kept between calls, so the static methods can be
 * called in any order.
 */
package cn.cynevik.calendar.android.subscription.util;

import android.text.TextUtils;

import cn.cynevik.calendar.android.R;

/**
 * Holds no fields; every member is a static lookup over fixed integer constants, so adding an id
 * means editing the switch statements themselves.
 */
public class SubscriptionUtils {
    /**
     * Returns a compiled R.drawable resource id, which is an int handle and not a Drawable, so the
     * caller must resolve it through Resources or an image setter. Every path, including bad
     * input, returns some R.drawable constant, so callers need no null or sentinel check.
     */
    public static int getIconRes(String subsId) {
        // TextUtils.isEmpty is true for both null and "", so a null id never reaches the parse.
        // The regex must match the whole string, and without flags \d covers only ASCII 0-9, so
        // "-5", " 1000", "1000a" and "1,000" all return the default here. Leading zeros pass:
        // "01000" matches, later parses to 1000 and gives fc_flm.
        if (TextUtils.isEmpty(subsId) || !subsId.matches("\\d+")) {
            return R.drawable.ic_subs_event_icon_default;
        }
        // 0 is the fallback id and has no case in the switch, so a failed parse ends at the
        // default branch instead of throwing.
        int id = 0;
        try {
            // After the regex check, the only way this can throw is overflow: a digit string above
            // Integer.MAX_VALUE, such as "2147483648", raises NumberFormatException.
            // Integer.valueOf returns a boxed Integer that is auto-unboxed into id.
            id = Integer.valueOf(subsId);
        } catch (NumberFormatException e) {
            // The exception is only printed to standard error and then swallowed; id keeps its
            // initial 0, so "99999999999" yields the default icon rather than an exception for the
            // caller.
            e.printStackTrace();
        }

        // Java requires each case label to be a distinct constant, so reusing an id is a compile
        // error. Case order does not affect which branch runs, which is why the three-digit ids
        // can sit after the four-digit ones. Each case returns directly, so nothing falls through
        // except labels stacked with no statement between them, as for 1148 and 1149.
        switch (id) {
            // The four-digit ids form contiguous runs that share a drawable name prefix: 1000–1019
            // here, then 1020–1039, 1040–1059, 1060–1077, 1078–1097, 1098–1113 and 1114–1143. The
            // run boundaries show only in the ids and prefixes.
            case 1000://fc_flm
                return R.drawable.fc_flm;
            case 1001:
                return R.drawable.fc_bld;

            case 1002:
                return R.drawable.fc_asn;

            case 1003:
                return R.drawable.fc_napd;

            case 1004:
                return R.drawable.fc_mc;

            case 1005:
                return R.drawable.fc_xhm;

            case 1006:
                return R.drawable.fc_wtfd;

            case 1007:
                return R.drawable.fc_lst;

            case 1008:
                return R.drawable.fc_lwp;

            case 1009:
                return R.drawable.fc_bel;

            case 1010:
                return R.drawable.fc_qex;

            case 1011:
                return R.drawable.fc_bems;

            case 1012:
                return R.drawable.fc_afd;

            case 1013:
                return R.drawable.fc_kdfc;

            case 1014:
                return R.drawable.fc_sjg;

            case 1015:
                return R.drawable.fc_nkse;

            case 1016:
                return R.drawable.fc_ld;

            case 1017:
                return R.drawable.fc_ml;

            case 1018:
                return R.drawable.fc_hesfed;

            case 1019:
                return R.drawable.fc_rc;

            // 1020–1039 all return laliga_ drawables; getColor has a block with the same twenty
            // ids.
            case 1020:
                return R.drawable.laliga_sewy;
            case 1021:
                return R.drawable.laliga_htf;
            case 1022:
                return R.drawable.laliga_hjsh;
            case 1023:
                return R.drawable.laliga_bsln;
            case 1024:
                return R.drawable.laliga_xbyr;
            case 1025:
                return R.drawable.laliga_ljns;
            case 1026:
                return R.drawable.laliga_awe;
            case 1027:
                return R.drawable.laliga_blylye;
            case 1028:
                return R.drawable.laliga_alws;
            case 1029:
                return R.drawable.laliga_wlxy;
            case 1030:
                return R.drawable.laliga_blkn;
            case 1031:
                return R.drawable.laliga_jln;
            case 1032:
                return R.drawable.laliga_lwt;
            case 1033:
                return R.drawable.laliga_set;
            case 1034:
                return R.drawable.laliga_hjbds;
            case 1035:
                return R.drawable.laliga_wsk;
            case 1036:
                return R.drawable.laliga_mj;
            case 1037:
                return R.drawable.laliga_blydld;
            case 1038:
                return R.drawable.laliga_bebe;
            case 1039:
                return R.drawable.laliga_hm;


            // 1040–1059 return sla_ drawables, twenty ids with no gap.
            case 1040:
                return R.drawable.sla_dl;
            case 1041:
                return R.drawable.sla_ssl;
            case 1042:
                return R.drawable.sla_pem;
            case 1043:
                return R.drawable.sla_sp;
            case 1044:
                return R.drawable.sla_gjml;
            case 1045:
                return R.drawable.sla_blny;
            case 1046:
                return R.drawable.sla_klyl;
            case 1047:
                return R.drawable.sla_qw;
            case 1048:
                return R.drawable.sla_ywts;
            case 1049:
                return R.drawable.sla_lm;
            case 1050:
                return R.drawable.sla_flls;
            case 1051:
                return R.drawable.sla_ebl;
            case 1052:
                return R.drawable.sla_wdns;
            case 1053:
                return R.drawable.sla_flxnn;
            case 1054:
                return R.drawable.sla_ytld;
            case 1055:
                return R.drawable.sla_nbls;
            case 1056:
                return R.drawable.sla_lqa;
            case 1057:
                return R.drawable.sla_acml;
            case 1058:
                return R.drawable.sla_spe;
            case 1059:
                return R.drawable.sla_rny;

            // 1060–1077 return bl_ drawables; this run has eighteen ids, so 1078 already starts
            // the next prefix.
            case 1060:
                return R.drawable.bl_blht;
            case 1061:
                return R.drawable.bl_wefsb;
            case 1062:
                return R.drawable.bl_hnw96;
            case 1063:
                return R.drawable.bl_mx;
            case 1064:
                return R.drawable.bl_hfhm;
            case 1065:
                return R.drawable.bl_br;
            case 1066:
                return R.drawable.bl_rblbx;
            case 1067:
                return R.drawable.bl_lwks;
            case 1068:
                return R.drawable.bl_agsb;
            case 1069:
                return R.drawable.bl_flkf;
            case 1070:
                return R.drawable.bl_blm;
            case 1071:
                return R.drawable.bl_flb;
            case 1072:
                return R.drawable.bl_nlb;
            case 1073:
                return R.drawable.bl_sek04;
            case 1074:
                return R.drawable.bl_stjt;
            case 1075:
                return R.drawable.bl_dtmd;
            case 1076:
                return R.drawable.bl_dsedf;
            case 1077:
                return R.drawable.bl_myz;

            // 1078–1097 return lfp1_ drawables, twenty ids.
            case 1078: //ligue_1
                return R.drawable.lfp1_ar;
            case 1079:
                return R.drawable.lfp1_gg;
            case 1080:
                return R.drawable.lfp1_la;
            case 1081:
                return R.drawable.lfp1_nt;
            case 1082:
                return R.drawable.lfp1_mbla;
            case 1083:
                return R.drawable.lfp1_ms;
            case 1084:
                return R.drawable.lfp1_mng;
            case 1085:
                return R.drawable.lfp1_stlsb;
            case 1086:
                return R.drawable.lfp1_ym;
            case 1087:
                return R.drawable.lfp1_blsrem;
            case 1088:
                return R.drawable.lfp1_ka;
            case 1089:
                return R.drawable.lfp1_ls;
            case 1090:
                return R.drawable.lfp1_ns;
            case 1091:
                return R.drawable.lfp1_le;
            case 1092:
                return R.drawable.lfp1_dj;
            case 1093:
                return R.drawable.lfp1_bed;
            case 1094:
                return R.drawable.lfp1_tlz;
            case 1095:
                return R.drawable.lfp1_sada;
            case 1096:
                return R.drawable.lfp1_nm;
            case 1097:
                return R.drawable.lfp1_ler;

            // 1098–1113 return csl_ drawables, sixteen ids. Two more csl_ drawables appear at 1176
            // and 1177, after the lol_ run, so this prefix does not cover one contiguous range.
            case 1098://csl
                return R.drawable.csl_shsg;
            case 1099:
                return R.drawable.csl_tjqj;
            case 1100:
                return R.drawable.csl_tjtd;
            case 1101:
                return R.drawable.csl_gzhd;
            case 1102:
                return R.drawable.csl_hbhxxf;
            case 1103:
                return R.drawable.csl_gzfl;
            case 1104:
                return R.drawable.csl_jssn;
            case 1105:
                return R.drawable.csl_bjga;
            case 1106:
                return R.drawable.csl_cqsw;
            case 1107:
                return R.drawable.csl_shsh;
            case 1108:
                return R.drawable.csl_gzhf;
            case 1109:
                return R.drawable.csl_dlyf;
            case 1110:
                return R.drawable.csl_hnjy;
            case 1111:
                return R.drawable.csl_bjrh;
            case 1112:
                return R.drawable.csl_ccyt;
            case 1113:
                return R.drawable.csl_sdln;

            // 1114–1143 return nba_ drawables, thirty ids. Ids 1144 through 1147 have no case and
            // take the default icon.
            case 1114: //nba
                return R.drawable.nba_qs;
            case 1115:
                return R.drawable.nba_dh;
            case 1116:
                return R.drawable.nba_mc;
            case 1117:
                return R.drawable.nba_hj;
            case 1118:
                return R.drawable.nba_dxx;
            case 1119:
                return R.drawable.nba_hx;
            case 1120:
                return R.drawable.nba_ty;
            case 1121:
                return R.drawable.nba_ys;
            case 1122:
                return R.drawable.nba_hr;
            case 1123:
                return R.drawable.nba_gw;
            case 1124:
                return R.drawable.nba_kc;
            case 1125:
                return R.drawable.nba_jj;
            case 1126:
                return R.drawable.nba_js;
            case 1127:
                return R.drawable.nba_ktz;
            case 1128:
                return R.drawable.nba_sll;
            case 1129:
                return R.drawable.nba_lt;
            case 1130:
                return R.drawable.nba_nes;
            case 1131:
                return R.drawable.nba_ketr;
            case 1132:
                return R.drawable.nba_ml;
            case 1133:
                return R.drawable.nba_76r;
            case 1134:
                return R.drawable.nba_lw;
            case 1135:
                return R.drawable.nba_ms;
            case 1136:
                return R.drawable.nba_rh;
            case 1137:
                return R.drawable.nba_ly;
            case 1138:
                return R.drawable.nba_qc;
            case 1139:
                return R.drawable.nba_hf;
            case 1140:
                return R.drawable.nba_bxz;
            case 1141:
                return R.drawable.nba_hs;
            case 1142:
                return R.drawable.nba_xl;
            case 1143:
                return R.drawable.nba_gn;


            // Stacked labels: 1148 and 1149 share one drawable. isXianxing tests exactly these two
            // ids, and cases 200 and 201 below return the same resource.
            case 1148:
            case 1149:
                return R.drawable.ic_subs_icon_xianxing;


            // 1150 and 1151 share ic_subs_icon_f1, the same resource that case 108 returns; 1152
            // has no case and gets the default.
            case 1150: //F1
            case 1151:
                return R.drawable.ic_subs_icon_f1;


            // 1153 is the only id that isChineseCalendar accepts; case 300 returns the same
            // drawable.
            case 1153: //chinese calendar
                return R.drawable.ic_subs_icon_chinese_calendar;

            // 1154–1175 return lol_ drawables, twenty-two ids.
            case 1154:
                return R.drawable.lol_blg;
            case 1155:
                return R.drawable.lol_edg;
            case 1156:
                return R.drawable.lol_fpx;
            case 1157:
                return R.drawable.lol_ig;
            case 1158:
                return R.drawable.lol_jdg;
            case 1159:
                return R.drawable.lol_lgd;
            case 1160:
                return R.drawable.lol_omg;
            case 1161:
                return R.drawable.lol_rng;
            case 1162:
                return R.drawable.lol_rw;
            case 1163:
                return R.drawable.lol_sn;
            case 1164:
                return R.drawable.lol_ss;
            case 1165:
                return R.drawable.lol_top;
            case 1166:
                return R.drawable.lol_vg;
            case 1167:
                return R.drawable.lol_we;
            case 1168:
                return R.drawable.lol_geng;
            case 1169:
                return R.drawable.lol_grf;
            case 1170:
                return R.drawable.lol_hle;
            case 1171:
                return R.drawable.lol_kt;
            case 1172:
                return R.drawable.lol_afs;
            case 1173:
                return R.drawable.lol_fw;
            case 1174:
                return R.drawable.lol_sdg;
            case 1175:
                return R.drawable.lol_v5;


            // These follow the lol_ run numerically but return csl_ drawables. 1178 has no case
            // and gets the default.
            case 1176:
                return R.drawable.csl_szjzy;
            case 1177:
                return R.drawable.csl_whze;


            // 1179–1198 return cba_ drawables, twenty ids; 1198 is the highest id listed in either
            // table.
            case 1179:
                return R.drawable.cba_sichuan;
            case 1180:
                return R.drawable.cba_bayi;
            case 1181:
                return R.drawable.cba_jinlin;
            case 1182:
                return R.drawable.cba_zhejiang;
            case 1183:
                return R.drawable.cba_jiangsu;
            case 1184:
                return R.drawable.cba_shandong;
            case 1185:
                return R.drawable.cba_guangdong;
            case 1186:
                return R.drawable.cba_xinjiang;
            case 1187:
                return R.drawable.cba_shanghai;
            case 1188:
                return R.drawable.cba_guangzhou;
            case 1189:
                return R.drawable.cba_liaoning;
            case 1190:
                return R.drawable.cba_beijing;
            case 1191:
                return R.drawable.cba_fujian;
            case 1192:
                return R.drawable.cba_shenzhen;
            case 1193:
                return R.drawable.cba_shanxi;
            case 1194:
                return R.drawable.cba_guangxia;
            case 1195:
                return R.drawable.cba_tianjin;
            case 1196:
                return R.drawable.cba_qingdao;
            case 1197:
                return R.drawable.cba_tongxi;
            case 1198:
                return R.drawable.cba_beikong;










            // Ids below 1000 form a second, sparse family that returns ic_subs_icon_ drawables.
            // Several share a resource with a four-digit case, for example 108 with 1150/1151 and
            // 300 with 1153.
            case 101: //nba
                return R.drawable.ic_subs_icon_nba;
            case 102://yingchao
                return R.drawable.ic_subs_icon_yingchao;
            case 103: //xijia
                return R.drawable.ic_subs_icon_xijia;
            case 104: //yijia
                return R.drawable.ic_subs_icon_yijia;
            case 105: //dejia
                return R.drawable.ic_subs_icon_dejia;
            case 106://fajia
                return R.drawable.ic_subs_icon_fajia;
            case 107://csl
                return R.drawable.ic_subs_icon_csl;
            // 108 has no label comment; it returns the same drawable as 1150 and 1151.
            case 108:
                return R.drawable.ic_subs_icon_f1;
            // 200 and 201 return the drawable used by 1148/1149, but isXianxing returns false for
            // them because it checks only 1148 and 1149.
            case 200:
            case 201:
                return R.drawable.ic_subs_icon_xianxing;

            // 109 has a drawable here but no case in getColor, so it gets this icon together with
            // getColor's default value 0xFF29E19E.
            case 109: //cba
                return R.drawable.ic_subs_icon_cba;

            // Same resource as 1153, but isChineseCalendar(300) is false because that predicate
            // checks only 1153.
            case 300:
                return R.drawable.ic_subs_icon_chinese_calendar;

            // Like 109, 401 has no case in getColor, so its icon pairs with the default value
            // there.
            case 401: //LOL
                return R.drawable.ic_subs_icon_lol;


            // Reached for any unlisted id, including 0 after an overflowing parse and the gaps
            // 1144–1147, 1152 and 1178. It returns the same resource as the early return above, so
            // a caller cannot tell malformed input from an unknown id.
            default:
                return R.drawable.ic_subs_event_icon_default;
        }
    }

    /**
     * Returns an int with 0xFF in its top byte on every path. Java reads hex literals above
     * 0x7FFFFFFF as negative ints, for example 0xFF000000 equals -16777216, so compare results by
     * literal and not by sign or ordering. Validation and parsing repeat getIconRes step by step,
     * so the same inputs reach the default here: null, "", non-digit text and overflow.
     */
    public static int getColor(String subsId) {
        if (TextUtils.isEmpty(subsId) || !subsId.matches("\\d+")) {
            // This literal is repeated in the default branch below; both must change together for
            // invalid and unknown ids to keep giving the same value.
            return 0xFF29E19E;
        }
        // As in getIconRes, 0 has no case, so a failed parse falls through to the default.
        int id = 0;
        try {
            // With digits already enforced, only a value beyond the int range, such as
            // "2147483648", can throw here.
            id = Integer.valueOf(subsId);
        } catch (NumberFormatException e) {
            // The exception is swallowed after printing, so an overflowing id ends up as 0 and
            // returns 0xFF29E19E.
            e.printStackTrace();
        }

        // This switch is keyed by the same numbers as getIconRes but kept separately, so an id
        // added in one method returns the default in the other until it is added there too. The 0x
        // and 0X prefixes are interchangeable: 0XFF79003B has the same value as 0xFF79003B.
        switch (id) {
            // Values are not unique per id; 0xFF000000 is returned here, for 1011, for 1048 and
            // for many later ids, so a returned value cannot be mapped back to an id.
            case 1000://fc_flm
                return 0xFF000000;
            case 1001:
                return 0xFF005EB0;

            case 1002:
                return 0xFFFF0000;

            case 1003:
                return 0xFFFF0030;

            case 1004:
                return 0xFF223245;

            case 1005:
                return 0xFF6A1C3B;

            case 1006:
                return 0xFFFF000E;

            case 1007:
                return 0xFF0055A7;

            case 1008:
                return 0xFFE60019;

            case 1009:
                return 0XFF79003B;

            case 1010:
                return 0xFF003D9B;

            case 1011:
                return 0xFF000000;

            case 1012:
                return 0xFF004598;

            case 1013:
                return 0XFF0E4F9A;

            case 1014:
                return 0xFF004594;

            case 1015:
                return 0XFF00B9F7;

            case 1016:
                return 0xFFFC891C;

            case 1017:
                return 0xFFED3024;

            case 1018:
                return 0XFF3799D7;

            case 1019:
                return 0XFF0D225A;

            //laliga
            case 1020:
                // This block covers the same twenty ids, 1020–1039, as the laliga_ drawables.
                return 0xFFE1000B;
            case 1021:
                return 0XFF005CA5;
            case 1022:
                return 0XFF007BBF;
            case 1023:
                return 0XFFB70043;
            case 1024:
                return 0XFF006CC6;
            case 1025:
                return 0XFF004E97;
            case 1026:
                return 0XFFC10624;
            case 1027:
                return 0XFF00528B;
            case 1028:
                return 0XFF004FA9;
            case 1029:
                return 0XFFFF6F00;
            case 1030:
                return 0XFFDD0004;
            case 1031:
                return 0XFFE2002B;
            case 1032:
                return 0XFF005DAB;
            case 1033:
                return 0XFF56B0E3;
            case 1034:
                return 0XFF009843;
            case 1035:
                return 0XFF5A4CAA;
            case 1036:
                return 0XFFEB1947;
            case 1037:
                return 0XFF530793;
            case 1038:
                return 0XFFEE1C1C;
            case 1039:
                return 0XFF0053A5;


            // 1040–1059 mirror the sla_ drawable run; 1048 and 1052 both return 0XFF000000.
            case 1040: //sla
                return 0xFF960C0F;
            case 1041:
                return 0XFF00BA4F;
            case 1042:
                return 0XFF1C348D;
            case 1043:
                return 0XFF007BC1;
            case 1044:
                return 0XFF040000;
            case 1045:
                return 0XFF0F2D48;
            case 1046:
                return 0XFF002244;
            case 1047:
                return 0XFF0E3C9A;
            case 1048:
                return 0XFF000000;
            case 1049:
                return 0XFFA70028;
            case 1050:
                return 0XFF533E94;
            case 1051:
                return 0XFF0058A1;
            case 1052:
                return 0XFF000000;
            case 1053:
                return 0XFF004398;
            case 1054:
                return 0XFF0072C2;
            case 1055:
                return 0XFF00A2DC;
            case 1056:
                return 0XFF069DDC;
            case 1057:
                return 0xFFFF0000;
            case 1058:
                return 0XFF00A6E3;
            case 1059:
                return 0XFFAE0027;

            // 1060–1077 mirror the bl_ run; 1065 and 1069 both return 0XFFCC0033.
            case 1060://bl
                return 0XFF004EA4;
            case 1061:
                return 0XFF55A72B;
            case 1062:
                return 0XFF00A019;
            case 1063:
                return 0XFF28A144;
            case 1064:
                return 0XFF0057B8;
            case 1065:
                return 0XFFCC0033;
            case 1066:
                return 0XFFBC0406;
            case 1067:
                return 0XFFCD0606;
            case 1068:
                return 0XFFCD252A;
            case 1069:
                return 0XFFCC0033;
            case 1070:
                return 0XFF007141;
            case 1071:
                return 0XFFD1191A;
            case 1072:
                return 0XFF800102;
            case 1073:
                return 0XFF004EA3;
            case 1074:
                return 0XFFD30028;
            case 1075:
                return 0XFF000000;
            case 1076:
                return 0XFFD81E1E;
            case 1077:
                return 0XFFFF0004;

            // Within 1078–1097, 1085 and 1086 share 0XFF282626, 1081 and 1095 share 0XFF1B8F3A,
            // and 1090 and 1096 share 0XFFDB003C.
            case 1078: //ligue1
                return 0xFF4A4A4A;
            case 1079:
                return 0XFF000000;
            case 1080:
                return 0XFF003A80;
            case 1081:
                return 0XFF1B8F3A;
            case 1082:
                return 0XFFD87043;
            case 1083:
                return 0XFF01254A;
            case 1084:
                return 0XFFD50031;
            case 1085:
                return 0XFF282626;
            case 1086:
                return 0XFF282626;
            case 1087:
                return 0XFF1A2B4C;
            case 1088:
                return 0XFF3C4661;
            case 1089:
                return 0XFFB41309;
            case 1090:
                return 0XFFDB003C;
            case 1091:
                return 0XFFE13327;
            case 1092:
                return 0XFFD3072A;
            case 1093:
                return 0XFF001B50;
            case 1094:
                return 0XFF56426F;
            case 1095:
                return 0XFF1B8F3A;
            case 1096:
                return 0XFFDB003C;
            case 1097:
                return 0XFFE01E14;

            // 1098, 1099, 1101, 1102 and 1110 all return 0xFFB41309, the same value as 1089 in the
            // block above.
            case 1098: //csl
                return 0xFFB41309;
            case 1099:
                return 0xFFB41309;
            case 1100:
                return 0xFF1D2089;
            case 1101:
                return 0xFFB41309;
            case 1102:
                return 0xFFB41309;
            case 1103:
                return 0xFF0168AC;
            case 1104:
                return 0xFF122988;
            case 1105:
                return 0xFF1B8F3A;
            case 1106:
                return 0XFFD50031;
            case 1107:
                return 0xFF014DA2;
            case 1108:
                return 0xFFC89854;
            case 1109:
                return 0xFF418FDE;
            case 1110:
                return 0XFFB41309;
            case 1111:
                return 0XFFF19A03;
            case 1112:
                return 0xFFD50031;
            case 1113:
                return 0XFFFF6600;


            // 1114–1143 mirror the nba_ drawables; ids 1144 to 1147 have no case and get the
            // default.
            case 1114: //nba
                return 0XFF70263D;
            case 1115:
                return 0XFF0B2240;
            case 1116:
                return 0XFF051824;
            case 1117:
                return 0XFFF7A214;
            case 1118:
                return 0XFF0057B8;
            case 1119:
                return 0XFF01254A;
            case 1120:
                return 0XFF1D1160;
            case 1121:
                return 0XFF0544AD;
            case 1122:
                return 0XFF552581;
            case 1123:
                return 0XFF393997;
            case 1124:
                return 0XFFD50031;
            case 1125:
                return 0XFF418FDE;
            case 1126:
                return 0XFF00275F;
            case 1127:
                return 0XFF000000;
            case 1128:
                return 0XFF002B60;
            case 1129:
                return 0XFF007DC4;
            case 1130:
                return 0XFF004CAA;
            case 1131:
                return 0XFF007141;
            case 1132:
                return 0XFFDB003C;
            case 1133:
                return 0XFF006DBD;
            case 1134:
                return 0XFF000000;
            case 1135:
                return 0XFF0079C3;
            case 1136:
                return 0XFF000000;
            case 1137:
                return 0XFF00275F;
            case 1138:
                return 0XFFE62A42;
            case 1139:
                return 0XFF007790;
            case 1140:
                return 0XFF002E66;
            case 1141:
                return 0XFF04428F;
            case 1142:
                return 0XFF004A16;
            case 1143:
                return 0XFFDA0034;

            // Stacked labels share one value, which 200 and 201 also return further down.
            case 1148:
            case 1149:
                return 0XFF1D91FF;

            // 1150 and 1151 return 0xFF000000, the same value as case 108.
            case 1150: //F1
            case 1151:
                return 0xFF000000;

            // The value 0xFFFFA71F matches case 300, written there as 0XFFFFA71F.
            case 1153: //chinese calendar
                return 0xFFFFA71F;

            // In the run 1154–1175, most ids return 0xFF000000; only 1156, 1158, 1162, 1163, 1165,
            // 1168, 1171, 1172 and 1173 return something else.
            case 1154:
                return 0xFF000000;
            case 1155:
                return 0xFF000000;
            case 1156:
                return 0xFFEF1A30;
            case 1157:
                return 0xFF000000;
            case 1158:
                return 0xFFE80012;
            case 1159:
                return 0xFF000000;
            case 1160:
                return 0xFF000000;
            case 1161:
                return 0xFF000000;
            case 1162:
                return 0xFFE61743;
            case 1163:
                return 0xFFEF801B;
            case 1164:
                return 0xFF000000;
            case 1165:
                return 0xFFE50012;
            case 1166:
                return 0xFF000000;
            case 1167:
                return 0xFF000000;
            case 1168:
                return 0xFFC7B886;
            case 1169:
                return 0xFF000000;
            case 1170:
                return 0xFF000000;
            case 1171:
                return 0xFFF01921;
            case 1172:
                return 0xFF0546B2;
            case 1173:
                return 0xFF242186;
            case 1174:
                return 0xFF000000;
            case 1175:
                return 0xFF000000;
            // 1176 and 1177 continue this block with no gap, but in getIconRes they map to csl_
            // drawables, not lol_ ones.
            case 1176:
                return 0xFFC3172C;
            case 1177:
                return 0xFFF5A700;


            // 1179–1198 mirror the cba_ drawables; 1180 and 1196 both return 0xFFAB2A2C.
            case 1179:
                return 0xFF03457B;
            case 1180:
                return 0xFFAB2A2C;
            case 1181:
                return 0xFF1B8F3A;
            case 1182:
                return 0xFFF5A700;
            case 1183:
                return 0xFFEF8E2E;
            case 1184:
                return 0xFF4D217A;
            case 1185:
                return 0XFFF5D600;
            case 1186:
                return 0xFF737373;
            case 1187:
                return 0xFFEE652A;
            case 1188:
                return 0xFFD50031;
            case 1189:
                return 0xFFFCC81B;
            case 1190:
                return 0XFFA1A1A1;
            case 1191:
                return 0XFFFB8C03;
            case 1192:
                return 0xFFCD0C40;
            case 1193:
                return 0XFF770C11;
            case 1194:
                return 0xFFC89854;
            case 1195:
                return 0xFF03438A;
            case 1196:
                return 0xFFAB2A2C;
            case 1197:
                return 0xFFFF6600;
            case 1198:
                return 0xFFBABABA;









            // The three-digit ids here run only from 101 to 108; 109, which has an icon, takes the
            // default value.
            case 101:
                return 0xFF35C1FF;
            case 102:
                return 0XFF3F1152;
            case 103:
                return 0xFF03208A;
            case 104:
                return 0xFF00E578;
            case 105:
                return 0xFFE90000;
            case 106:
                return 0xFFD4E300;
            case 107:
                return 0xFFEAEFF8;
            case 108:
                return 0XFF000000;


            // Same value as 1148/1149, although isXianxing rejects 200 and 201.
            case 200:
            case 201:
                return 0XFF1D91FF;


            // Same value as 1153; 401, which has an icon, has no case here and gets the default.
            case 300:
                return 0XFFFFA71F;

            // Same literal as the early return for malformed input, so invalid and unknown ids
            // look alike to the caller.
            default:
                return 0xFF29E19E;
        }
    }

    /**
     * Takes an int, so callers holding a string id must parse it themselves. Only 1148 and 1149
     * pass; 200 and 201 return false even though both lookups treat them the same as 1148/1149.
     */
    public static boolean isXianxing(int id) {
        return id == 1148 || id == 1149;
    }

    /**
     * Only 1153 passes; 300 returns false even though it shares 1153's drawable and value.
     */
    public static boolean isChineseCalendar(int id) {
        return id == 1153;
    }

}
