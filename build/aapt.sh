#!/usr/bin/env bash
# Links the app's resources with those of its AARs: R into <build dir>/generated-sources/r, the
# resource apk and a test_config.properties that points Robolectric at both.
set -e
framework="$1"
out="${2:-target}"
res=(-S src/main/res)
packages=()
for dir in "$out"/aar/*/; do
  case "$dir" in "$out"/aar/androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out"/generated-sources/r "$out"/test-classes/com/android/tools
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -J "$out"/generated-sources/r -F "$out"/resources.ap_
cat > "$out"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_custom_package=com.obralix.free.ringtone
PROPS
