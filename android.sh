#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), and runs Debian's aapt over the app's res/ and theirs: R for
# com.keyboard.lezhuan and the libraries, plus the resource apk that Robolectric reads.
set -e
t=target; rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pk=()
for a in $t/aars/*.aar; do
  n=$(basename $a .aar); d=$t/aar/$n; mkdir -p $d; unzip -q -o $a -d $d
  if [ -f $d/classes.jar ]; then (cd $t/classes && unzip -q -o ../aar/$n/classes.jar -x 'META-INF/*') || [ $? = 11 ]; fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk+=($p); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" ${extra:+--extra-packages $extra} -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.keyboard.lezhuan
P
