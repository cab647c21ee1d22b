#!/usr/bin/env bash
# Android build steps Maven has no plugin for (called by exec-maven-plugin in generate-sources):
#  1. unpack every AAR that maven-dependency-plugin copied (it cannot unpack .aar itself);
#  2. put each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
#     target/classes (compile/runtime AARs) or target/test-classes (test-only AARs);
#  3. aapt (v1, Debian): app res/ + every AAR's res/ -> R.java for the app package AND for every
#     AAR's package (--extra-packages; the AARs' classes reference e.g. android.support.v7.appcompat.R,
#     which no AAR ships), and a resource apk (resources.arsc, binary manifest, assets) for Robolectric.
# Usage: android-prep.sh <src/main> <main AAR dir> <test AAR dir> <classes dir> <test-classes dir> <R.java dir> <resource apk> [own packages needing R, ':' between]
# Needs: bash, apt-get install unzip aapt android-framework-res
set -euo pipefail
MAIN=$1 AAR_MAIN=$2 AAR_TEST=$3 CLASSES=$4 TEST_CLASSES=$5 GEN=$6 APK=$7 OWN=${8:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prep: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }

command -v unzip >/dev/null || { echo "android-prep: unzip not found (apt-get install unzip)" >&2; exit 1; }
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

shopt -s nullglob
# extract_classes <jar> <dir>: all but the jar's manifest and its META-INF/*.kotlin_module files: Kotlin 1.7
# cannot parse module files written by Kotlin 2 (androidx.test:monitor 1.8.0 -> InvalidProtocolBufferException),
# and in one shared directory same-named module files would overwrite each other
extract_classes() {
  local skip=()
  mapfile -t skip < <(unzip -Z1 "$1" | grep -E '^META-INF/(MANIFEST\.MF|[^/]*\.kotlin_module)$' || true)
  if ((${#skip[@]})); then unzip -qo "$1" -d "$2" -x "${skip[@]}"; else unzip -qo "$1" -d "$2"; fi
}
# unpack <aar dir> <classes dir>: each x.aar -> x/ ; its classes.jar + libs/*.jar -> classes dir
unpack() {
  local aar d j
  for aar in "$1"/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"
      unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        extract_classes "$j" "$2"
      done
    fi
  done
}
unpack "$AAR_MAIN" "$CLASSES"
[ -d "$AAR_TEST" ] && unpack "$AAR_TEST" "$TEST_CLASSES"

# aapt
app_pkg=$(manifest_package "$MAIN/AndroidManifest.xml")
res_args=(-S "$MAIN/res")            # the first -S wins a clash: the app overrides its libraries
asset_args=()
[ -d "$MAIN/assets" ] && asset_args+=(-A "$MAIN/assets")
extra=()
[ -n "$OWN" ] && IFS=: read -ra extra <<<"$OWN"
for d in "$AAR_MAIN"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && extra+=("$pkg")
done
extra_pkgs=$( ((${#extra[@]})) && printf '%s\n' "${extra[@]}" | sort -u | paste -sd: - || true)

rm -rf "$GEN" && mkdir -p "$GEN" "$(dirname "$APK")"
rm -f "$APK"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  -F "$APK"
