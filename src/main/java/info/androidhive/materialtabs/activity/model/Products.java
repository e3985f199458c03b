/*
 * Holds one market quote row as plain strings, filled by Gson from JSON whose keys are given in
 * each @SerializedName, plus local fields for the edit screen. The edit presenter matches rows by
 * symbol and series/expiry against cached quote lists, and the edit adapter shows symbol, exchange
 * and series/expiry and toggles status. No value is parsed or checked here, and every accessor is
 * a plain get or set.
 */
package info.androidhive.materialtabs.activity.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Products {

    /**
     * The JSON key "Change" lands in netChanges, while "% Change" lands in the field named change,
     * so wire these to views by their keys, not by the field names.
     */
    @SerializedName("Change")
    @Expose
    private String netChanges;
    @SerializedName("% Change")
    @Expose
    private String change;
    @SerializedName("LTP")
    @Expose
    private String lastTrade;
    @SerializedName("DPR")
    @Expose
    private String dpr;
    @SerializedName("Ser/Exp")
    @Expose
    private String serExp;
    @SerializedName("Close")
    @Expose
    private String close;
    @SerializedName("Open")
    @Expose
    private String open;
    @SerializedName("High")
    @Expose
    private String high;
    @SerializedName("Low")
    @Expose
    private String low;
    @SerializedName("ATP")
    @Expose
    private String avg;
    @SerializedName("Vol")
    @Expose
    private String volume;
    private String Symbol;
    private String Exchange;
    @SerializedName("BUY")
    @Expose
    private String buyPrice;
    @SerializedName("SELL")
    @Expose
    private String sellPrice;
    @SerializedName("OI")
    @Expose
    private String openInterest;
    @SerializedName("TBQ")
    @Expose
    private String totalBuy;
    @SerializedName("TSQ")
    @Expose
    private String totalSell;
    /**
     * The three colour codes and status have no JSON mapping annotations either; they hold values
     * set through their setters.
     */
    private String buyColorCode;
    private String lastTradeColorCode;
    private String sellTradeColorCode;
    /**
     * status defaults to false; EditAdapter reads it to tick the row's checkbox and writes it when
     * the box is toggled.
     */
    private boolean status;

    /**
     * A no-argument constructor, so Gson and callers can create an empty row and fill it field by
     * field.
     */
    public Products() {

    }

    public String getNetChanges() {
        return netChanges;
    }

    public void setNetChanges(String netChanges) {
        this.netChanges = netChanges;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getLastTrade() {
        return lastTrade;
    }

    public void setLastTrade(String lastTrade) {
        this.lastTrade = lastTrade;
    }

    public String getDpr() {
        return dpr;
    }

    public void setDpr(String dpr) {
        this.dpr = dpr;
    }

    public String getSerExp() {
        return serExp;
    }

    public void setSerExp(String serExp) {
        this.serExp = serExp;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * EditPresenter calls equals and toLowerCase on this value, so rows reaching it need a
     * non-null symbol; the same holds for getSerExp, and for getExchange during search.
     */
    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        this.Symbol = symbol;
    }

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        this.Exchange = exchange;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getOpenInterest() {
        return openInterest;
    }

    public void setOpenInterest(String openInterest) {
        this.openInterest = openInterest;
    }

    public String getTotalBuy() {
        return totalBuy;
    }

    public void setTotalBuy(String totalBuy) {
        this.totalBuy = totalBuy;
    }

    public String getTotalSell() {
        return totalSell;
    }

    public void setTotalSell(String totalSell) {
        this.totalSell = totalSell;
    }

    public String getBuyColorCode() {
        return buyColorCode;
    }

    public void setBuyColorCode(String buyColorCode) {
        this.buyColorCode = buyColorCode;
    }

    public String getLastTradeColorCode() {
        return lastTradeColorCode;
    }

    public void setLastTradeColorCode(String lastTradeColorCode) {
        this.lastTradeColorCode = lastTradeColorCode;
    }

    public String getSellTradeColorCode() {
        return sellTradeColorCode;
    }

    public void setSellTradeColorCode(String sellTradeColorCode) {
        this.sellTradeColorCode = sellTradeColorCode;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
