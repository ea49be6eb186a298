#!/bin/bash
# generate-sources step: R.java and the resource package from aapt, the classes of the support library and of Google
# Analytics, androidx.test monitor (served only as an aar), Robolectric's test_config.properties and the stand-ins' TLS
# keystore.
set -e
repo="$1"; frameworkres="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"; t="$base/target"
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/aar" "$t/robolectric/com/android/tools" "$base/src/main/assets"
aapt package -f -m -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -A "$base/src/main/assets" -I "$frameworkres" -F "$t/resources.ap_"
v4="$repo/com/android/support/support-v4/23.1.1/support-v4-23.1.1.aar"
if [ ! -f "$t/aar/support-v4.done" ]; then
  rm -rf "$t/aar/v4" && mkdir -p "$t/aar/v4" && (cd "$t/aar/v4" && unzip -qo "$v4" classes.jar libs/internal_impl-23.1.1.jar)
  (cd "$t/classes" && unzip -qo "$t/aar/v4/classes.jar" -x 'META-INF/*' && unzip -qo "$t/aar/v4/libs/internal_impl-23.1.1.jar" -x 'META-INF/*')
  touch "$t/aar/support-v4.done"
fi
for aar in play-services-basement play-services-analytics; do
  if [ ! -f "$t/aar/$aar.done" ]; then
    unzip -p "$repo/com/google/android/gms/$aar/8.4.0/$aar-8.4.0.aar" classes.jar > "$t/aar/$aar.jar"
    (cd "$t/classes" && unzip -qo "$t/aar/$aar.jar" -x 'META-INF/*')
    touch "$t/aar/$aar.done"
  fi
done
monitor="$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
[ -f "$monitor" ] && unzip -p "$monitor" classes.jar > "$t/aar/monitor.jar"
cat > "$t/robolectric/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=kr.rendavex.shopping
P
san=dns:m.shop.example,dns:testm.shop.example,dns:m.shopping.example,dns:tp.adserver.example,dns:iap.adserver.example
san=$san,dns:content.example,dns:ssl.google-analytics.com,dns:www.google-analytics.com
# made again when the host names change
if [ ! -f "$t/stubs.jks" ] || [ "$(cat "$t/stubs.san" 2>/dev/null)" != "$san" ]; then
  rm -f "$t/stubs.jks"
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext SAN=$san \
    -keystore "$t/stubs.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
  echo "$san" > "$t/stubs.san"
fi
