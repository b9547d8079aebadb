#!/bin/bash
# Unpacks the .aar libraries, then makes R.java and the resource package from src/main/res and theirs.
set -e
cd "$(dirname "$0")"
out=$PWD/target
mkdir -p $out/generated-sources/r $out/classes
res=(-S src/main/res)
pkgs=()
for aar in $out/aars/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd $out/classes && jar xf "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
mkdir -p $out/test-classes
for aar in $out/test-aars/*.aar; do
  (cd $out/test-classes && jar xf "$aar" classes.jar && jar xf classes.jar && rm classes.jar)
done
rm -rf $out/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages $extra} -J $out/generated-sources/r -F $out/resources.ap_
