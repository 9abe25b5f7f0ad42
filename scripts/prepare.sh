#!/bin/bash
# Run by Maven in generate-sources: lays out the sources to compile, unpacks the AARs,
# links all resource folders with Debian's aapt, writes R.java and the resource apk for Robolectric.
# WHOLE_TREE=1 ignores build-exclude.txt (see scripts/whole-tree-errors.sh).
set -e
T=$(realpath --relative-to=. "${T:-target}"); mkdir -p $T/generated-sources/r $T/classes/com/android/tools
rm -rf $T/build-src; mkdir -p $T/build-src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > $T/all-sources.txt
if [ "${WHOLE_TREE:-0}" = 1 ]; then cp $T/all-sources.txt $T/included.txt
else grep -v -E '^\s*(#|$)' build-exclude.txt | sed 's/[[:space:]]*$//' | sort -u | comm -23 $T/all-sources.txt - > $T/included.txt; fi
(cd src/main/java && cpio -pdm --quiet "$OLDPWD/$T/build-src") < $T/included.txt
[ -d stubs/java ] && cp -r stubs/java/. $T/build-src/
S=(); P=()
for a in $T/aar-files/*.aar; do
  d=$T/aars/$(basename $a .aar); R=$PWD
  if [ ! -f $d/.done ]; then
    mkdir -p $d; (cd $d && unzip -qo $R/$a)
    [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $R/$d/classes.jar -x 'META-INF/*' 2>/dev/null || true)
    [ -d $d/res ] && find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    touch $d/.done
  fi
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
EXTRA=$(IFS=:; echo "${P[*]}")
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sollazo.mobileobservatorypro
EOP
