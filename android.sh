#!/bin/bash
# Puts the classes of the jars and AARs that Ivy fetched into target/l on the class path (target/classes),
# and makes with Debian's aapt the R classes and the resource apk that Robolectric reads.
set -e
export LC_ALL=C
cd target
rm -rf s
mkdir -p s classes/com/android/tools x r
res=() packages=()
for f in l/*; do
  b=${f%.*} n=${f#l/}
  ls "$b"-android.* "$b"-jvm.* 2> /dev/null | grep -q . && continue
  jar=$f
  if [[ $f == *.aar ]]; then
    unzip -qo "$f" -d "x/$n"
    jar=x/$n/classes.jar
    if [ -d "x/$n/res" ]; then
      res+=(-S "x/$n/res")
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "x/$n/AndroidManifest.xml"))
    fi
  fi
  [ -f "$jar" ] || continue
  unzip -qo "$jar" -d classes
  unzip -qo "$jar" 'META-INF/services/*' -d "s/$n" 2> /dev/null || true
done
rm -rf classes/META-INF/services
mkdir classes/META-INF/services
for p in s/*/META-INF/services/*; do awk 1 "$p" >> "classes/META-INF/services/${p##*/}"; done
# aapt 1 reads neither API 30+ resource folders, android:lStar nor <id name=…/>.
find x -type d -path '*/res/*-v[3-9][0-9]' -prune -exec rm -rf {} +
find x -path '*/res/*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J r -F android.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
javac -nowarn -d classes $(find r -name R.java)
echo "android_resource_apk=$PWD/android.apk" > classes/com/android/tools/test_config.properties
