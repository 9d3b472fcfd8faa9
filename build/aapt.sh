#!/usr/bin/env bash
# Run by Maven (initialize phase) after the AARs are copied into target/aars: unpacks them, puts
# each AAR's classes on the class path (target/classes), makes R.java for the app and every
# library package with Debian's aapt, a resource APK, and Robolectric's test_config.properties.
# R_ONLY=1 skips the unpacking and only runs aapt again over the prepared resources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
gen=$target/generated-sources/r
res=$target/aar-res
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$res"

if [ -z "${R_ONLY:-}" ]; then
  for file in "$target"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar=$target/aars/$name
    rm -rf "$aar" "${res:?}/$name" && mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file")
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar")
    for jar in "$aar"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      cp -r "$aar/res" "$res/$name"
      # aapt 1 fixes: <id name=.../> items, format on android: attrs in styleables, @id before @+id.
      find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
      find "$res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
fi

resdirs=()
for dir in "$res"/*/; do resdirs+=(-S "$dir"); done
extra=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target"/aars/*/AndroidManifest.xml | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.evratix.notal
PROPS
