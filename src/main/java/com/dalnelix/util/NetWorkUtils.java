/*
 * Finds the device's IPv4 address in one of two ways. One scans the network interfaces; the other
 * asks the Wi-Fi service, whose packed integer int2ip turns into dotted text. Neither method
 * throws: failures come back as an empty string or as an error message.
 */
package com.dalnelix.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetWorkUtils {

//得到本地ip地址（手机端的ip）
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // Returns at the first non-loopback address that parses as IPv4, so IPv6
                    // addresses are skipped and interface order decides which address wins.
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            // Falls through to the empty-string result, which is also what comes back when nothing
            // matches.
            Log.e("ipdebug", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;
    }

    //将得到的int类型的IP转换为String类型
    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    //获取手机的IP
    public static String getLocalIpAddress(Context context) {
        String result = null;
        try {
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            //得到IPv4地址
            int address = wifiInfo.getIpAddress();
            //把整型地址转换成“*.*.*.*”地址
            result = int2ip(address);
        } catch (Exception ex) {
            // Any exception yields a message string instead of an address, so callers cannot tell
            // failure from success by a null check.
            result = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
        }
        return result;
    }


}
