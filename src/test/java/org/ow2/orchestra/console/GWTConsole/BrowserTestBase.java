package org.ow2.orchestra.console.GWTConsole;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Base of the browser tests: headless Chromium on the console served by Jetty, and the two ways
 * a user feeds the stand-in engine (deploying a bar by RPC, sending a message to a process).
 */
public abstract class BrowserTestBase {

  protected static final String URL = System.getProperty("console.url", "http://localhost:8080/");

  private static final String BPEL = "<process name='%s' targetNamespace='urn:it'"
      + " xmlns='http://docs.oasis-open.org/wsbpel/2.0/process/executable'>%s</process>";

  protected ChromeDriver driver;

  protected WebDriverWait wait;

  @BeforeEach
  void openConsole() {
    ChromeOptions options = new ChromeOptions();
    options.setBinary("/usr/bin/chromium");
    options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
        "--disable-background-networking", "--disable-component-update", "--disable-sync",
        "--window-size=1600,1200");
    ChromeDriverService service = new ChromeDriverService.Builder()
        .usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
    driver = new ChromeDriver(service, options);
    wait = new WebDriverWait(driver, Duration.ofSeconds(30));
    driver.get(URL);
  }

  @AfterEach
  void closeConsole() {
    driver.quit();
  }

  /** Waits for the element whose debug id is given (without the gwt-debug- prefix). */
  protected WebElement byDebugId(String debugId) {
    return wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("gwt-debug-" + debugId)));
  }

  /** A bar holding one .bpel entry. */
  protected static byte[] bar(String bpel) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry("process.bpel"));
      zip.write(bpel.getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    return bytes.toByteArray();
  }

  /**
   * Deploys a bar as the console's RPC does: the bar is put in a file on the server's machine and
   * deployToOrchestra is called with its path through a GWT-RPC POST.
   */
  protected static String deploy(byte[] bar) throws Exception {
    File file = File.createTempFile("test", ".bar");
    Files.write(file.toPath(), bar);
    File[] policies = new File("target").listFiles();
    String strongName = null;
    for (File dir : policies) {
      File module = new File(dir, "GWTConsole");
      if (module.isDirectory()) {
        for (String name : module.list()) {
          if (name.endsWith(".gwt.rpc")) {
            strongName = name.substring(0, name.length() - ".gwt.rpc".length());
          }
        }
      }
    }
    String moduleBase = URL + "GWTConsole/";
    String payload = "7|0|6|" + moduleBase + "|" + strongName
        + "|org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices|deployToOrchestra"
        + "|java.lang.String/2004016611|" + file.getAbsolutePath() + "|1|2|3|4|1|5|6|";
    HttpRequest request = HttpRequest.newBuilder(URI.create(moduleBase + "orchestramanagement"))
        .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
        .header("X-GWT-Permutation", "test").header("X-GWT-Module-Base", moduleBase)
        .POST(HttpRequest.BodyPublishers.ofString(payload)).build();
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
  }

  /** Sends a message to a process, as its service endpoint would receive it. */
  protected static HttpResponse<String> sendMessage(String process, String portType, String operation, String body)
      throws Exception {
    String query = "process=" + URLEncoder.encode(process, StandardCharsets.UTF_8)
        + "&portType=" + URLEncoder.encode(portType, StandardCharsets.UTF_8)
        + "&operation=" + URLEncoder.encode(operation, StandardCharsets.UTF_8);
    HttpRequest request = HttpRequest.newBuilder(URI.create(URL + "message?" + query))
        .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
  }

  /** Deploys a process of that body under a new name, reloads the console and returns the name. */
  protected String deployProcess(String body) throws Exception {
    String name = "it" + System.nanoTime();
    String answer = deploy(bar(String.format(BPEL, name, body)));
    assertTrue(answer.startsWith("//OK"), answer);
    driver.get(URL);
    return name;
  }

  /** Clicks an action icon of the process row of that name, paging through the process list. */
  protected void clickProcessAction(String name, String action) {
    By icon = By.xpath("//div[text()='" + name + "']/ancestor::tr[1]//span[starts-with(@id,'gwt-debug-processCellTable-"
        + action + "-')]");
    clickPaged(icon, "processCellTablePager");
  }

  /** Clicks the element, paging through the table of that pager until it shows. */
  protected void clickPaged(By element, String pagerDebugId) {
    wait.ignoring(StaleElementReferenceException.class).until(d -> {
      if (!d.findElements(element).isEmpty()) {
        d.findElement(element).click();
        return true;
      }
      d.findElement(By.cssSelector("#gwt-debug-" + pagerDebugId + " [aria-label='Next page']")).click();
      return false;
    });
  }
}
