#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r

unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack $t/aars $t/classes
unpack $t/test-aars $t/test-classes

# The libraries whose code reads its own R at run time: their resources are linked with the app's.
# This aapt rejects <id name=...>, so those values are written in the <item type="id"> form.
sed -i 's/<id name=/<item type="id" name=/' $t/aar/{lifecycle-runtime,lifecycle-viewmodel,savedstate}-*/res/values/values.xml
res=() packages=()
for lib in core-1.6.0:androidx.core fragment-1.3.6:androidx.fragment recyclerview-1.2.1:androidx.recyclerview \
    coordinatorlayout-1.1.0:androidx.coordinatorlayout glide-4.12.0:com.bumptech.glide \
    exoplayer-ui-2.19.1:com.google.android.exoplayer2.ui lifecycle-runtime-2.3.1:androidx.lifecycle.runtime \
    lifecycle-viewmodel-2.3.1:androidx.lifecycle.viewmodel savedstate-1.1.0:androidx.savedstate \
    swiperefreshlayout-1.1.0:androidx.swiperefreshlayout; do
  res+=(-S "$t/aar/${lib%%:*}/res")
  packages+=("${lib#*:}")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
