#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt), then runs
# Debian's aapt over the app's resources and theirs: R.java for every package that takes ids
# from R, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar $t/generated-sources/r
# Packages beside the manifest's that the code takes R from.
packages=(cn.cynevik.assistant.android com.wm.calendar cn.cynevik.widget butterknife)
res=(-S src/main/res)
unpack() { # aar, class output
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    # An AAR still built on the support library (SmartRefreshLayout, ExifInterface) gets its class
    # names rewritten to AndroidX, as Android's build tools do for apps (jarjar, scripts/jetify-rules.txt).
    if [[ $name == refresh-layout-* || $name == exifinterface-* ]]; then
      java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process scripts/jetify-rules.txt "$dir/classes.jar" "$dir/jetified.jar"
      mv "$dir/jetified.jar" "$dir/classes.jar"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    # aapt v1 takes <item type="id"> but not the shorter <id> tag of newer AARs.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    touch "$dir/.done"
  fi
}
for aar in $t/aars/*.aar; do
  unpack "$aar" $t/classes
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $t/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" $t/test-classes; done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I $framework -J $t/generated-sources/r -F $t/app.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.cynevik.calendar.android
PROPS
# ButterKnife's R2 for the calendar kit: the same constants as R under the name R2.
sed 's/^public final class R {/public final class R2 {/' $t/generated-sources/r/com/wm/calendar/R.java > $t/generated-sources/r/com/wm/calendar/R2.java
