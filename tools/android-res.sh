#!/usr/bin/env bash
# Unpacks the AARs, then runs Debian's aapt over the app's and the AARs' resources: R sources and the resource APK.
set -euo pipefail
T=$1 PKG=$2 MIN=$3 TGT=$4
FW=/usr/share/android-framework-res/framework-res.apk
A=$T/aar R=$T/generated-sources/r M=$T/AndroidManifest.xml
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { echo "missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

rm -rf "$A/main" "$A/test" "$R"
mkdir -p "$A/main" "$A/test" "$R" "$T/classes" "$T/test-classes"
for s in main all; do tr ':' '\n' < "$A/$s.txt" | sed '/^$/d' | sort > "$A/$s.lst"; done
while read -r f; do  # AAR -> own folder; classes.jar, libs/*.jar -> class path
  g=${f%/*/*/*}; d=${g##*/}_$(basename "$f" .aar)  # core_core-1.9.0 (androidx.core) vs test_core-1.7.0 (androidx.test)
  if grep -qxF "$f" "$A/main.lst"; then d=$A/main/$d; c=$T/classes; else d=$A/test/$d; c=$T/test-classes; fi
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$c"; fi; done
done < "$A/all.lst"

# AAR values are written for aapt2: <id .../> tags, format= on android: attrs, API-31 android:lStar
find "$A/main" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name=("[^"]+")[[:space:]]*/>#<item type="id" name=\1/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
# aapt (v1) wants @+id for an id that a layout names before it is declared
find "$A/main" -path '*/res/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +

# manifest for aapt and Robolectric: the app's, plus package= and <uses-sdk> if it lacks them
perl -0pe "s/<manifest(?![^>]*\\spackage=)/<manifest package=\"$PKG\"/; \
  s/(<manifest[^>]*>)(?![\\s\\S]*<uses-sdk)/\$1<uses-sdk android:minSdkVersion=\"$MIN\" android:targetSdkVersion=\"$TGT\"\\/>/" \
  src/main/AndroidManifest.xml > "$M"

# the support library (com.android.support) is there for its classes only: its resources clash with androidx's
mapfile -t RES < <(find "$A/main" -mindepth 2 -maxdepth 2 -type d -name res -not -path '*/support_*' | sort | sed 's/^/-S\n/')
PKGS=$(find "$A/main" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml -not -path '*/support_*' -exec sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' {} + | sort -u | paste -sd: -)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M "$M" -I "$FW" -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$PKGS" -J "$R" -F "$T/app-resources.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app-namespace lStar
find "$R" -name R.java -exec sed -i -E \
  's/(int ColorStateListItem_lStar *= *([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\2;/' {} +

# the app keeps its own Manifest.java (the permission it declares): drop aapt's copy
rm -f "$R/${PKG//.//}/Manifest.java"
