#!/usr/bin/env bash
# Run by maven-antrun in generate-sources, from the project dir:  tools/android-prep.sh <build dir> <app package>
# - unpacks every AAR that maven-dependency-plugin copied to <build>/aars (all scopes):
#   classes.jar (+ libs/*.jar) -> <build>/classes, i.e. on every compile and test classpath
# - aapt: compiled resources -> <build>/android/resources.ap_; R.java for the app -> <build>/generated-sources/r;
#   R for every library package (same ids) compiled straight into <build>/classes
# - Robolectric build-system config -> <build>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
T=$(realpath -m "${1:-target}"); PKG=${2:?app package}
SRC=$PWD/src/main
FW=/usr/share/android-framework-res/framework-res.apk   # Debian: android-framework-res (API 29)
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android/assets"

res=(-S "$SRC/res"); pkgs=()
for aar in "$T"/aars/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$T/classes"
  done
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -d "$d/assets" ] || cp -r "$d/assets/." "$T/android/assets/"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# AAPT2-built libraries (e.g. materialdrawer 6.1) may reference an id (@id/x) above the @+id/x that defines it, which
# aapt1's single pass rejects ("No resource found that matches the given name"): let library layout/menu refs create ids
find "$T/aar" \( -path '*/res/layout*' -o -path '*/res/menu*' \) -name '*.xml' -exec grep -l '"@id/' {} + \
  | xargs -r sed -i 's|"@id/|"@+id/|g'
rm -f "$T/classes/module-info.class"   # a library module descriptor would turn target/classes into a named module
extra=$(printf '%s\n' "${pkgs[@]}" com.github.dhaval2404.imagepicker | grep -vx "$PKG" | sort -u | paste -sd:)
[ ! -d "$SRC/assets" ] || cp -r "$SRC/assets/." "$T/android/assets/"   # app assets win

# first -S wins: app res, then the libraries (as overlays)
aapt package -f -m --auto-add-overlay \
  -I "$FW" -M "$SRC/AndroidManifest.xml" "${res[@]}" -A "$T/android/assets" \
  --custom-package "$PKG" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

# library R classes: compile them here (identical ids, final) so kapt/kotlinc/javac only parse the app's R.java
find "$T/generated-sources/r" -name R.java ! -path "*/${PKG//.//}/R.java" > "$T/aar/lib-r.txt"
javac --release 8 -nowarn -encoding UTF-8 -d "$T/classes" @"$T/aar/lib-r.txt"
xargs rm -f < "$T/aar/lib-r.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/android/resources.ap_
android_merged_manifest=$SRC/AndroidManifest.xml
android_merged_assets=$T/android/assets
android_custom_package=$PKG
PROPS
echo "android-prep: ${#pkgs[@]} AARs unpacked into $T/classes; R for $PKG:$extra"
