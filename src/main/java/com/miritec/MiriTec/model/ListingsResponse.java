/*
 * Holds one page of listing search results: the listings, clusters, average price, paging
 * counters, sort and direction, and a requiresZoom flag. Unlike the landlord classes, its fields
 * carry no @SerializedName, so any reflection-based JSON mapping must use these exact camelCase
 * names. equals, hashCode and toString are all built from the same ten fields, so two responses
 * holding equal data compare and hash alike.
 */
package com.miritec.MiriTec.model;

import java.util.List;

public class ListingsResponse {

    private int avgPrice;
    private List<Cluster> clusters;
    private int currentPage;
    private String direction;
    private List<Listing> listings;
    private boolean requiresZoom;
    private int resultsPerPage;
    private String sort;
    private int totalPages;
    private int totalResults;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }


    public int getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(int avgPrice) {
        this.avgPrice = avgPrice;
    }

    public List<Cluster> getClusters() {
        return clusters;
    }

    public void setClusters(List<Cluster> clusters) {
        this.clusters = clusters;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<Listing> getListings() {
        return listings;
    }

    public void setListings(List<Listing> listings) {
        this.listings = listings;
    }

    public boolean isRequiresZoom() {
        return requiresZoom;
    }

    public void setRequiresZoom(boolean requiresZoom) {
        this.requiresZoom = requiresZoom;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    @Override
    public String toString() {
        // Prints the whole clusters and listings lists through their own toString, so the text
        // grows with the page size.
        return "ListingsResponse{" +
                "avgPrice=" + avgPrice +
                ", clusters=" + clusters +
                ", currentPage=" + currentPage +
                ", direction='" + direction + '\'' +
                ", listings=" + listings +
                ", requiresZoom=" + requiresZoom +
                ", resultsPerPage=" + resultsPerPage +
                ", sort='" + sort + '\'' +
                ", totalPages=" + totalPages +
                ", totalResults=" + totalResults +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ListingsResponse that = (ListingsResponse) o;

        // The primitive fields are compared first, which is cheap. The lists are then compared
        // with List.equals, element by element and in order, so the result depends on the equals
        // methods of Cluster and Listing.
        return avgPrice == that.avgPrice
                && currentPage == that.currentPage
                && requiresZoom == that.requiresZoom
                && resultsPerPage == that.resultsPerPage
                && totalPages == that.totalPages
                && totalResults == that.totalResults
                && !(clusters != null ? !clusters.equals(that.clusters) : that.clusters != null)
                && !(direction != null ? !direction.equals(that.direction) : that.direction != null)
                && !(listings != null ? !listings.equals(that.listings) : that.listings != null)
                && !(sort != null ? !sort.equals(that.sort) : that.sort != null);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the multiplier 31, letting int overflow wrap;
        // a null reference or false adds 0, and true adds 1. For example, avgPrice 2 with every
        // other field zero or null gives 2 multiplied by 31 nine times.
        int result = avgPrice;
        result = 31 * result + (clusters != null ? clusters.hashCode() : 0);
        result = 31 * result + (currentPage);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (listings != null ? listings.hashCode() : 0);
        result = 31 * result + (requiresZoom ? 1 : 0);
        result = 31 * result + (resultsPerPage);
        result = 31 * result + (sort != null ? sort.hashCode() : 0);
        result = 31 * result + (totalPages);
        result = 31 * result + (totalResults);
        return result;
    }
}
