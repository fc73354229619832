#!/usr/bin/env bash
# Joins the Android libraries (AAR, apklib) to the build and makes R with Debian's aapt.
# Called by Maven in generate-sources; target/aar holds the libraries (maven-dependency-plugin), unpacked to target/libs.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ "${1:-}" = test ]; then
	# Robolectric needs androidx.test:monitor, an AAR that Maven leaves off the test class path
	aar=$(ls target/aar/monitor.aar)
	rm -rf target/monitor && mkdir -p target/monitor && unzip -qo "$aar" classes.jar -d target/monitor
	(cd target/test-classes && unzip -qo ../monitor/classes.jar)
	exit 0
fi
mkdir -p target/classes target/generated-sources/r
for archive in target/aar/*; do
	lib="target/libs/$(basename "${archive%.*}")"
	[ -d "$lib" ] || { mkdir -p "$lib" && unzip -qo "$archive" -d "$lib"; }
done
# of the apklib's sources the app uses the circle indicator alone; IcsLinearLayout does not compile on API 35
find target/libs/library/src -name '*.java' ! -name CirclePageIndicator.java ! -name PageIndicator.java -delete
res=(-S src/main/res)
packages=()
for lib in target/libs/*/; do
	[ -f "$lib/classes.jar" ] && (cd target/classes && unzip -qo "../../$lib/classes.jar")
	if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
		res+=(-S "$lib/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
	fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
	extra=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" "${extra[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
