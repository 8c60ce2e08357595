#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs onto the class path, runs aapt over the app's and the AARs'
# resources (R for the app and every library package) and tells Robolectric where the app is.
set -e
cd "$(dirname "$0")"
T=target
AARS=$(tr ':' '\n' < $T/aars.txt | sort)
if [ "$AARS" != "$(cat $T/aars.done 2>/dev/null)" ]; then
  rm -rf $T/aars $T/classes
  mkdir -p $T/aars $T/classes
  for aar in $AARS; do
    d=$T/aars/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $T/classes
    done
  done
  echo "$AARS" > $T/aars.done
fi
RES=() PKGS=()
for aar in $AARS; do
  d=$T/aars/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $T/generated-sources/aapt $T/aapt
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" -A src/main/assets \
  ${EXTRA:+--extra-packages $EXTRA} -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=br.com.prilafen.nivlive
EOF
