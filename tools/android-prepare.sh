#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into
#   target/aars/<groupId path>/<artifactId>/<version>/*.aar   (compile/runtime AARs)
#   target/aars-test/...                                 (test-only AARs, e.g. androidx.test:monitor)
# into something javac + Robolectric can use:
#   1. classes.jar (+ libs/*.jar) of every AAR -> extracted into target/classes (resp. target/test-classes)
#   2. aapt (v1, Debian) compiles app res + every AAR's res against API-29 framework-res.apk:
#        R.java (final ints) for the app package and for every AAR package  -> target/generated-sources/aapt
#        binary resources apk (+ merged assets)                            -> target/android/resources.ap_
#   3. com/android/tools/test_config.properties for Robolectric's DefaultManifestFactory
#        -> target/generated-test-resources/
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T="$BASE/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract_classes() { # $1 = aar root dir, $2 = destination classes dir
  mkdir -p "$2"
  while IFS= read -r -d '' d; do
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # unzip exits 1 on mere warnings (e.g. bugly nativecrashreport ships an empty classes.jar)
      unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$2" 2>/dev/null || [ $? -eq 1 ]
    done
  done < <(find "$1" -name AndroidManifest.xml -printf '%h\0' 2>/dev/null | sort -z)
}

# 0. unzip every copied .aar next to itself (x.aar -> x/)
while IFS= read -r -d '' a; do
  d="${a%.aar}"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    # aapt2-only syntax that aapt1 rejects: <id name="x"/>  ->  <item type="id" name="x"/>
    # framework attrs newer than API 29 (androidx.core >= 1.7 uses android:lStar, API 31) -> local attr
    #   with the same R.styleable field name (ColorStateListItem_android_lStar), so library bytecode still links
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
  fi
done < <(find "$T/aars" "$T/aars-test" -name '*.aar' -print0 2>/dev/null)

# 1. classes
[ -d "$T/aars" ] && extract_classes "$T/aars" "$T/classes"
[ -d "$T/aars-test" ] && extract_classes "$T/aars-test" "$T/test-classes"

# 2. resources
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
ASSETS="$T/android/assets"
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
while IFS= read -r d; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$ASSETS/"; fi
done < <(find "$T/aars" -name AndroidManifest.xml -printf '%h\n' | sort)
# com.tencent.bugly.nativecrashreport.R is kept as source (src/main/java): no second class of that name
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx 'com.tencent.bugly.nativecrashreport' | sort -u | paste -sd: -)

GEN="$T/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN" "$T/android"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" -A "$ASSETS" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/android/resources.ap_"
{ set +x; } 2>/dev/null

# 3. Robolectric build-system config
CFG="$T/generated-test-resources/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.brironex.xiaogong
PROPS
echo "android-prepare: $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, R.java files: $(find "$GEN" -name R.java | wc -l)"
