/*
 * Plain data holder for one news feed: a numeric id, a site name, a display label, a category key,
 * a drawable resource id and two URL strings. The fields are public and also have getter and
 * setter pairs that read and write the same fields directly, with no checks.
 */
package gallalia.reader.myanmarsoccerreader.model;

public class ProviderModel {
    
    /**
     * id has no accessor, so it can only be read or changed through the public field.
     */
    public int id;
    public String name;
    public String categoryName;
    public String category;
    public int picture;
    /**
     * Neither constructor sets contentUrl or logoUrl, so both stay null until their setters are
     * called.
     */
    public String contentUrl;
    public String logoUrl;
    
    public ProviderModel(int id, String name, String categoryName, String category, int picture) {
        this.id = id;
        this.name = name;
        this.categoryName = categoryName;
        this.category = category;
        this.picture = picture;
    }

    /**
     * Leaves every field at its default: null for the strings and 0 for id and picture.
     */
    public ProviderModel() {
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public String getName(){
        return name;
    }
    
    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }
    
    public String getCategoryName(){
        return categoryName;
    }
    
    public void setCategory(String category){
        this.category = category;
    }
    
    public String getCategory(){
        return category;
    }
    
    public void setPicture(int picture){
        this.picture = picture;
    }
    
    public int getPicture(){
        return picture;
    }
    
    public void setContentUrl(String url){
        this.contentUrl = url;
    }
    
    public String getContentUrl(){
        return contentUrl;
    }
    
    public void setLogoUrl(String url){
        this.logoUrl = url;
    }
    
    public String getLogoUrl(){
        return logoUrl;
    }
        
}
