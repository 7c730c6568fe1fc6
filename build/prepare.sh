#!/usr/bin/env bash
# Build step run by Maven (generate-sources), see pom.xml and ../shared BUILD notes:
#  1. copies src/main/java to target/src, leaving out the files listed in build/excluded-sources.txt;
#  2. unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes);
#  3. runs Debian's aapt over src/main/res and the AARs' res/ to make R and the resource package;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
excluded=${2:-$base/build/excluded-sources.txt}  # /dev/null compiles every file
framework=/usr/share/android-framework-res/framework-res.apk

# 1. sources that compile
rm -rf "$out/src" && mkdir -p "$out/src"
grep -v '^\s*\(#\|$\)' "$excluded" > "$out/excluded-sources.list" || true
tar -C "$base/src/main/java" -cf - --exclude-from="$out/excluded-sources.list" . | tar -C "$out/src" -xf -

# 2. AARs
mkdir -p "$out/classes"
res_args=() asset_args=() packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$out/aars/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # rewrites of what aapt v1 cannot read
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr) format="[^"]*" (name="android:[^"]*")|\1 \2|g' \
        -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
done
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets" "${asset_args[@]}")

# 3. R and the resource package
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/app-resources.ap_"

# 4. Robolectric's view of the app
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app-resources.ap_
android_custom_package=com.zenveria.android
PROPS
