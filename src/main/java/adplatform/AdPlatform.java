package adplatform;

/** The ad networks the app can ask for an ad (Tencent, CSJ/Pangle, GroMore, Baidu). */
public enum AdPlatform {
    TX, CSJ, GRO_MORE, BAIDU
}
