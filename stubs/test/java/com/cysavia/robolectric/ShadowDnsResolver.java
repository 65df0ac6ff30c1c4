// Stand-in for the device's DNS resolver: android.net.DnsResolver under Robolectric.
// Answers from the hosts file and IP literals only; no query leaves the machine. Any other name
// gets a DnsException. As on a device, a cancelled query answers nothing, and cancelling waits
// for an answer already being delivered.
package com.cysavia.robolectric;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DnsResolver.class, minSdk = 29)
public class ShadowDnsResolver {
  static String hostsFile = "/etc/hosts";

  @Implementation
  protected void query(Network network, String domain, int flags, Executor executor,
      CancellationSignal cancellationSignal, DnsResolver.Callback<? super List<InetAddress>> callback) {
    Object lock = new Object();
    if (cancellationSignal != null) {
      cancellationSignal.setOnCancelListener(() -> { synchronized (lock) { } });
    }
    executor.execute(() -> {
      synchronized (lock) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
          return;
        }
        try {
          callback.onAnswer(lookup(domain), 0);
        } catch (IOException e) {
          callback.onError(new DnsResolver.DnsException(DnsResolver.ERROR_SYSTEM, e));
        }
      }
    });
  }

  static List<InetAddress> lookup(String domain) throws IOException {
    List<InetAddress> found = new ArrayList<>();
    if (domain.matches("[0-9.]+") || domain.contains(":")) {
      found.add(InetAddress.getByName(domain)); // a literal: parsed, never looked up
      return found;
    }
    for (String line : Files.readAllLines(Paths.get(hostsFile))) {
      String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
      for (int i = 1; i < fields.length; i++) {
        if (fields[i].equalsIgnoreCase(domain)) {
          found.add(InetAddress.getByAddress(domain, InetAddress.getByName(fields[0]).getAddress()));
        }
      }
    }
    if (found.isEmpty()) {
      throw new UnknownHostException(domain + " is not in " + hostsFile);
    }
    return found;
  }
}
