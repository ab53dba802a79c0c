#!/bin/bash
# Run by Maven before compiling: unpacks the AndroidX AARs that Maven copied into target/aar
# (their classes go to target/classes), then makes R and target/resources.ap_ from src/main/res
# and the AARs' res with Debian's aapt.
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p $gen target/classes
res=(-S src/main/res)
pkgs=()
for aar in target/aar/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d target/classes
	fi
	if [ -d "$dir/res" ]; then
		# aapt 1 knows <item type="id">, not the newer <id> tag
		find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		res+=(-S "$dir/res")
	fi
	pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -J $gen "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
