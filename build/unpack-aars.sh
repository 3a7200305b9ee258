#!/usr/bin/env bash
# Unpacks the AARs copied to <build dir>/aar: classes of the app's libraries go into classes/,
# those of the test libraries (androidx.test) into test-classes/; res stays for aapt.
set -e
cd "${1:-target}/aar"
for aar in *.aar; do
  dir="${aar%.aar}"
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  case "$dir" in androidx.*) out=../test-classes ;; *) out=../classes ;; esac
  mkdir -p "$out"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x "META-INF/*" -d "$out" || [ $? = 11 ]; fi
  done
done
